// Stand-in for Wunderlist's SlidingLayer (no registry serves it): a small working layout stuck to the
// bottom of its parent. Closed, only its preview (the top of its content, by default the first view of
// its content) shows; a tap on the preview or an upward drag opens it, a tap on the preview or a
// downward drag closes it; openLayer/closeLayer do the same from code. The interaction listener is told.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }

    private OnInteractListener onInteractListener;
    private final int touchSlop;
    private boolean opened;
    private int previewOffsetDistance = -1;
    private float downY;
    private boolean moved;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnInteractListener(OnInteractListener listener) {
        onInteractListener = listener;
    }

    /** Height left showing when closed; -1 (the default) is the height of the content's first view. */
    public void setPreviewOffsetDistance(int distance) {
        previewOffsetDistance = distance;
        applyPosition(false);
    }

    public boolean isOpened() {
        return opened;
    }

    private int previewHeight() {
        if (previewOffsetDistance >= 0) {
            return previewOffsetDistance;
        }
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            return ((ViewGroup) getChildAt(0)).getChildAt(0).getHeight();
        }
        return 0;
    }

    private float closedTranslation() {
        return Math.max(0, getHeight() - previewHeight());
    }

    private void applyPosition(boolean smooth) {
        float target = opened ? 0 : closedTranslation();
        animate().cancel();
        if (smooth && isAttachedToWindow()) {
            animate().translationY(target).setDuration(250).start();
        } else {
            setTranslationY(target);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyPosition(false);
    }

    public void openLayer(boolean smoothAnim) {
        if (opened) {
            return;
        }
        opened = true;
        if (onInteractListener != null) {
            onInteractListener.onOpen();
        }
        applyPosition(smoothAnim);
        if (onInteractListener != null) {
            onInteractListener.onOpened();
        }
    }

    public void closeLayer(boolean smoothAnim) {
        if (!opened) {
            return;
        }
        opened = false;
        if (onInteractListener != null) {
            onInteractListener.onClose();
        }
        applyPosition(smoothAnim);
        if (onInteractListener != null) {
            onInteractListener.onClosed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                moved = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A tap on the preview toggles the layer; taps elsewhere reach the content.
                return ev.getY() <= previewHeight();
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (moved) {
                    if (dy < 0) {
                        openLayer(true);
                    } else {
                        closeLayer(true);
                    }
                } else if (ev.getY() <= previewHeight()) {
                    if (opened) {
                        closeLayer(true);
                    } else {
                        openLayer(true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
