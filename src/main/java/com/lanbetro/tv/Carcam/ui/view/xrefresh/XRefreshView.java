package com.lanbetro.tv.Carcam.ui.view.xrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A vertical container that adds pull-to-refresh above the content it holds (a list, a grid or
 * any view). When the content is at its top, pulling down opens a header; letting go past the
 * header's height calls {@link XRefreshViewListener#onRefresh()}, and the caller ends it with
 * {@link #stopRefresh()}, which also records the refresh time.
 */
public class XRefreshView extends LinearLayout {
    private static final String TAG = "XRefreshView";
    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 300;

    private XListViewHeader mHeaderView;
    private XRefreshViewListener mListener;
    private AbsListView.OnScrollListener mAbsListViewScrollListener;

    private boolean mPullRefreshing = false;
    /** When true, pulling does nothing (multi-select mode of the video album). */
    private boolean mForbidRefresh = false;
    /** Set by the caller's touch listener: false while a finger is down, true once it lifts. */
    private boolean mIsTouch = true;
    private long mLastRefreshTime = -1;

    private float mLastY = -1;
    private float mDownY;
    private boolean mDragging = false;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new XListViewHeader(context);
        addView(mHeaderView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header was added first; keep it on top of the inflated content.
        if (indexOfChild(mHeaderView) != 0) {
            removeView(mHeaderView);
            addView(mHeaderView, 0);
        }
        applyScrollListener();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    /** Records whether the finger is up (true) or down (false), as the caller's touch listener tells it. */
    public void setIsTouch(boolean isTouch) {
        mIsTouch = isTouch;
    }

    /** Turns pull-to-refresh off (true) or back on (false). */
    public void setZForbidenRefresh(boolean forbid) {
        mForbidRefresh = forbid;
    }

    /** Restores the time of an earlier refresh (ms since 1970), shown in the header. */
    public void restoreLastRefreshTime(long lastRefreshTime) {
        mLastRefreshTime = lastRefreshTime;
        showRefreshTime();
    }

    /** The time of the last finished refresh in ms since 1970, or -1 when none. */
    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }

    /** Sets the scroll listener of the list or grid inside. */
    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener listener) {
        mAbsListViewScrollListener = listener;
        applyScrollListener();
    }

    /** Ends a refresh: the header closes and the time is recorded. */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mLastRefreshTime = System.currentTimeMillis();
            showRefreshTime();
        }
        mPullRefreshing = false;
        mHeaderView.setState(XListViewHeader.STATE_NORMAL);
        animateHeaderTo(0);
    }

    private void showRefreshTime() {
        if (mLastRefreshTime > 0) {
            mHeaderView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                    .format(new Date(mLastRefreshTime)));
        }
    }

    private void applyScrollListener() {
        AbsListView list = findAbsListView(this);
        if (list != null && mAbsListViewScrollListener != null) {
            list.setOnScrollListener(mAbsListViewScrollListener);
        }
    }

    private AbsListView findAbsListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == mHeaderView) {
                continue;
            }
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView found = findAbsListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the content can still scroll up, so a downward pull belongs to it. */
    private boolean contentCanScrollUp() {
        AbsListView list = findAbsListView(this);
        if (list != null && list.getVisibility() == View.VISIBLE) {
            if (list.getChildCount() == 0) {
                return false;
            }
            return list.getFirstVisiblePosition() > 0
                    || list.getChildAt(0).getTop() < list.getPaddingTop();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mDownY = mLastY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                    mDownY = mLastY;
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mForbidRefresh || mPullRefreshing) {
                    break;
                }
                if (!mDragging) {
                    if (ev.getRawY() - mDownY > mTouchSlop && !contentCanScrollUp()) {
                        mDragging = true;
                        if (mAnimator != null) {
                            mAnimator.cancel();
                        }
                        // The content stops following this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else {
                        break;
                    }
                }
                int height = mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO);
                if (height <= 0) {
                    // Pushed back up: give the gesture to the content again.
                    mHeaderView.setVisibleHeight(0);
                    mDragging = false;
                    mDownY = ev.getRawY();
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.dispatchTouchEvent(down);
                    down.recycle();
                    return true;
                }
                mHeaderView.setVisibleHeight(height);
                mHeaderView.setState(height > mHeaderView.getContentHeight()
                        ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                if (mListener != null) {
                    mListener.onHeaderMove((double) height / mHeaderView.getContentHeight(), height);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mDragging) {
                    mDragging = false;
                    if (mListener != null) {
                        mListener.onRelease(ev.getRawY() - mDownY);
                    }
                    if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        startRefresh();
                    } else {
                        animateHeaderTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh() {
        Log.e(TAG, "startRefresh");
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        animateHeaderTo(mHeaderView.getContentHeight());
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void animateHeaderTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int from = mHeaderView.getVisibleHeight();
        if (from == target) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(from, target);
        mAnimator.setDuration(SCROLL_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHeaderView.setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Told about the pull: its move, its release, and when to refresh. */
    public interface XRefreshViewListener {
        void onRefresh();

        /** The finger lifted after a pull; direction is the distance pulled (px, down positive). */
        void onRelease(float direction);

        void onLoadMore(boolean isSilence);

        /** headerMovePercent is the header's height over its full height; offsetY its height in px. */
        void onHeaderMove(double headerMovePercent, int offsetY);
    }
}
