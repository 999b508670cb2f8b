/*
 * Builds the load-more row as a 50 dp horizontal box that holds a small spinner and a hint line.
 * XListView drives it in two ways. setState swaps the hint text and the spinner. The box's bottom
 * margin, read and written through getBottomMargin and setBottomMargin, is the pull distance that
 * lifts the row. hide and show set the same box's height to 0 or back to 50 dp.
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
 * The load-more footer of XListView: "查看更多", "松开载入更多" while pulled, a spinner while
 * loading. Pulling up raises it through its bottom margin.
 */
public class XListViewFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    /**
     * All sizing goes through this inner box rather than the footer itself, so the list keeps one
     * footer view while its content collapses or stretches.
     */
    private LinearLayout mContent;
    private ProgressBar mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        mContent = new LinearLayout(context);
        mContent.setOrientation(HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // GONE rather than invisible, so the hint sits alone in the centre when nothing is
        // loading.
        mProgressBar.setVisibility(View.GONE);
        LayoutParams pbLp = new LayoutParams((int) (24 * density), (int) (24 * density));
        pbLp.rightMargin = (int) (10 * density);
        mContent.addView(mProgressBar, pbLp);

        mHintView = new TextView(context);
        mHintView.setTextColor(Color.parseColor("#666666"));
        mHintView.setTextSize(14);
        mHintView.setText("查看更多");
        mContent.addView(mHintView);
    }

    /**
     * Any value other than LOADING or READY shows the normal hint.
     */
    public void setState(int state) {
        if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
            mHintView.setText("正在加载...");
        } else if (state == STATE_READY) {
            mProgressBar.setVisibility(View.GONE);
            mHintView.setText("松开载入更多");
        } else {
            mProgressBar.setVisibility(View.GONE);
            mHintView.setText("查看更多");
        }
    }

    public void setBottomMargin(int height) {
        // Negative values are dropped, so the margin keeps its last value. Example: a margin of 10
        // and a -15 px drag leave it at 10.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.bottomMargin = height;
        mContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        return lp.bottomMargin;
    }

    /** Collapses the footer so that the list shows no load-more row. */
    public void hide() {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.height = 0;
        mContent.setLayoutParams(lp);
        mContent.setVisibility(View.GONE);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // The same 50 dp as in the constructor, so hide and show can alternate.
        lp.height = (int) (50 * getResources().getDisplayMetrics().density);
        mContent.setLayoutParams(lp);
        mContent.setVisibility(View.VISIBLE);
    }
}
