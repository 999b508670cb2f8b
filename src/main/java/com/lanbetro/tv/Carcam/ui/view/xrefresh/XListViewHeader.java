/*
 * Builds the refresh header as an outer layout holding a box, mContainer, whose height is the
 * header's visible height. That height starts at 0, so the header takes no space until it is
 * pulled. Inside the box, the 60 dp content row of spinner, hint and time is pinned to the box's
 * bottom, so a short box shows the lower part of the content first. XListView resizes the box
 * through setVisibleHeight and compares its height with getContentHeight to decide when a release
 * refreshes; setState only swaps the hint and the spinner.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pull-to-refresh header of XListView and XRefreshView: a hint line, the last refresh time and
 * a spinner, shown through a box whose height follows the pull.
 */
public class XListViewHeader extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private LinearLayout mContent;
    private TextView mHintTextView;
    private TextView mTimeTextView;
    private ProgressBar mProgressBar;
    /**
     * The last state set; setState skips a repeat, which matters because XListView sets the state
     * on every move.
     */
    private int mState = STATE_NORMAL;
    /**
     * 60 dp in pixels, fixed at construction; at density 3 it is 180 px.
     */
    private final int mContentHeight;

    public XListViewHeader(Context context) {
        this(context, null);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mContentHeight = (int) (60 * density);
        setOrientation(VERTICAL);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(VERTICAL);
        mContainer.setGravity(Gravity.BOTTOM);
        // Height 0, so the header stays hidden until a pull raises it.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mContent = new LinearLayout(context);
        mContent.setOrientation(HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        mContainer.addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentHeight));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // INVISIBLE keeps the spinner's space, so the texts do not shift when it appears.
        mProgressBar.setVisibility(View.INVISIBLE);
        LayoutParams pbLp = new LayoutParams((int) (24 * density), (int) (24 * density));
        pbLp.rightMargin = (int) (10 * density);
        mContent.addView(mProgressBar, pbLp);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mContent.addView(texts, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHintTextView = new TextView(context);
        mHintTextView.setTextColor(Color.parseColor("#666666"));
        mHintTextView.setTextSize(14);
        mHintTextView.setText("下拉刷新");
        texts.addView(mHintTextView);

        mTimeTextView = new TextView(context);
        mTimeTextView.setTextColor(Color.parseColor("#999999"));
        mTimeTextView.setTextSize(12);
        // Hidden until setRefreshTime gets a non-empty time.
        mTimeTextView.setVisibility(View.GONE);
        texts.addView(mTimeTextView);
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        switch (state) {
            case STATE_NORMAL:
                mProgressBar.setVisibility(View.INVISIBLE);
                mHintTextView.setText("下拉刷新");
                break;
            case STATE_READY:
                mProgressBar.setVisibility(View.INVISIBLE);
                mHintTextView.setText("松开刷新数据");
                break;
            case STATE_REFRESHING:
                mProgressBar.setVisibility(View.VISIBLE);
                mHintTextView.setText("正在加载...");
                break;
            default:
                break;
        }
        // An unknown state is still stored, though nothing on screen changes.
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /** Shows "最近更新: time"; null or empty hides the line. */
    public void setRefreshTime(String time) {
        if (time == null || time.length() == 0) {
            mTimeTextView.setVisibility(View.GONE);
        } else {
            mTimeTextView.setText("最近更新: " + time);
            mTimeTextView.setVisibility(View.VISIBLE);
        }
    }

    /** Height of the header's content, the pull past which a release refreshes. */
    public int getContentHeight() {
        return mContentHeight;
    }

    /** Hides or shows the content (the box keeps its height). */
    public void setContentVisible(boolean visible) {
        // INVISIBLE keeps the content's space, so sizes and thresholds stay the same.
        mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setVisibleHeight(int height) {
        // A drag that would close the header past 0 leaves it at 0.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Layout params are set only when the height changes, which saves a layout pass for
        // repeated values.
        if (lp.height != height) {
            lp.height = height;
            mContainer.setLayoutParams(lp);
        }
    }

    public int getVisibleHeight() {
        // Reads the box's layout height, which setVisibleHeight keeps at 0 or more.
        return mContainer.getLayoutParams().height;
    }
}
