// Stand-in for AndroidSwipeLayout's SwipeLayout (no registry serves it): a small working layout. Its
// last child is the surface, the child before it the bottom view laid at the right edge; dragging the
// surface left reveals the bottom view, and open/close move it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;


public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    private final int touchSlop;
    private boolean opened;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet goes only to FrameLayout, so the drag-edge and show-mode attributes are
     * never read: the bottom view always sits at the right edge and stays put while the surface
     * slides over it. AndroidSwipeLayout's default pull-out mode instead moves the bottom view in
     * along with the surface.
     */
    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 2);
    }

    private int dragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null || surface.getTranslationX() == 0) {
            return Status.Close;
        }
        return surface.getTranslationX() <= -dragDistance() ? Status.Open : Status.Middle;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View b = getBottomView();
        if (b != null) {
            int w = b.getMeasuredWidth();
            b.layout(right - left - w, 0, right - left, bottom - top);
        }
        View surface = getSurfaceView();
        if (surface != null && b != null) {
            surface.setTranslationX(opened ? -b.getMeasuredWidth() : 0);
        }
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveTo(true, smooth);
    }

    public void close() {
        close(true);
    }

    /** Closes the swiped-open surface (smooth = animated). */
    public void close(boolean smooth) {
        moveTo(false, smooth);
    }

    public void toggle() {
        moveTo(!opened, true);
    }

    /**
     * Moves the surface by translationX instead of laying the children out again, and tells no
     * swipe listeners of the change.
     */
    private void moveTo(final boolean open, boolean smooth) {
        final View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        opened = open;
        float target = open ? -dragDistance() : 0;
        surface.animate().cancel();
        if (smooth && isAttachedToWindow()) {
            surface.animate().translationX(target).setDuration(200).start();
        } else {
            surface.setTranslationX(target);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                View surface = getSurfaceView();
                downTranslation = surface == null ? 0 : surface.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && getBottomView() != null) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null || getBottomView() == null) {
            return super.onTouchEvent(ev);
        }
        int distance = dragDistance();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downTranslation = surface.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float t = Math.max(-distance, Math.min(0, downTranslation + ev.getX() - downX));
                surface.setTranslationX(t);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                boolean open = surface.getTranslationX() < -distance / 2f;
                moveTo(open, true);
                return true;
            }
            default:
                return true;
        }
    }
}
