/*
 * Draws a vertical wheel of texts placed by a single scroll offset in pixels, with the row height
 * taken from the text size. Drags move the offset directly. Flings, taps and finger-up all go
 * through smoothScrollTo, which animates to a whole number of rows and then calls settle. settle
 * turns the offset into an item index, folds it back into one lap of the list and tells the
 * listener. Every position is divided by itemHeight, which setTextSize sets from the constructor
 * on.
 */
package com.lanbetro.tv.Carcam.ui.view.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: a column of texts that scrolls and flings vertically and always settles with one
 * item on the middle line. When it settles after a drag or fling, the listener gets that item's
 * index. It wraps around at the ends unless {@link #setNotLoop()} was called.
 */
public class LoopView extends View {
    private static final String TAG = "LoopView";
    /**
     * The measured height is made for this many rows; drawing covers one more row on each side so
     * that rows sliding in at the edges still show.
     */
    private static final int VISIBLE_ITEMS = 7;

    /**
     * The list passed to setItems is kept as is, not copied.
     */
    private List<String> items = new ArrayList<String>();
    private boolean isLoop = true;
    private OnItemSelectedListener listener;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSizePx;
    /**
     * Row height is 2.2 times the text size: 16 sp at density 2 is 32 px of text and a 70.4 px
     * row.
     */
    private float itemHeight;

    /** Scroll offset in px: item i is centred when offset == i * itemHeight. */
    private float offset = 0;
    /**
     * Changed only by settle and reset by setItems; setTextSize uses it to keep the chosen row
     * centred.
     */
    private int selectedIndex = 0;

    private final GestureDetector gestureDetector;
    private ValueAnimator animator;
    /** Whether the current gesture has dragged the wheel. */
    private boolean scrolled;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintOuter.setColor(Color.parseColor("#AFAFAF"));
        paintCenter.setColor(Color.parseColor("#313131"));
        paintLine.setColor(Color.parseColor("#D5D5D5"));
        paintLine.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        setTextSize(16);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any snap in progress so the finger catches the wheel, and it
                // clears scrolled so that a plain tap can be told apart at finger-up.
                cancelAnimation();
                scrolled = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrolled = true;
                // distanceY is positive when the finger moves up, which raises the offset and
                // brings later items towards the middle.
                offset = clampOffset(offset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // About a third of a second of travel at the fling speed, then snapped to an item.
                float target = clampOffset(offset - velocityY * 0.3f);
                // Example: offset 100 and velocityY -1000 give a target of 400; with 70.4 px rows,
                // 400/70.4 rounds to 6, so the wheel snaps to 422.4.
                smoothScrollTo(Math.round(target / itemHeight) * itemHeight);
                return true;
            }
        });
    }

    public void setItems(List<String> list) {
        items = list == null ? new ArrayList<String>() : list;
        offset = 0;
        selectedIndex = 0;
        requestLayout();
        invalidate();
    }

    /** The wheel stops at the first and last items instead of wrapping round. */
    public void setNotLoop() {
        isLoop = false;
        // While looping, the offset may lie outside 0 to (n-1) rows, so it is pulled back into
        // that range.
        offset = clampOffset(offset);
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        if (size <= 0) {
            return;
        }
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getContext().getResources().getDisplayMetrics());
        paintOuter.setTextSize(textSizePx);
        paintCenter.setTextSize(textSizePx);
        itemHeight = textSizePx * 2.2f;
        // The offset is rebuilt from selectedIndex so the chosen item stays centred at the new row
        // height.
        offset = selectedIndex * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wanted, heightMeasureSpec);
        // The width is eight text sizes only when the parent leaves it open; otherwise the size in
        // the spec is taken as is.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (textSizePx * 8) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float clampOffset(float value) {
        if (isLoop || items.isEmpty()) {
            return value;
        }
        float max = (items.size() - 1) * itemHeight;
        return Math.max(0, Math.min(max, value));
    }

    /**
     * Maps any position, negative or past the end, onto a list index. Java's % keeps the sign, so
     * -1 % 5 is -1, which becomes 4. Callers check that the list is not empty first, since n of 0
     * would divide by zero.
     */
    private int indexAt(int position) {
        int n = items.size();
        int i = position % n;
        return i < 0 ? i + n : i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty() || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, paintLine);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, paintLine);

        // centerPos is the row nearest the middle; with VISIBLE_ITEMS 7, range is 4, so nine
        // positions are tried.
        int centerPos = Math.round(offset / itemHeight);
        int range = VISIBLE_ITEMS / 2 + 1;
        Rect bounds = new Rect();
        for (int p = centerPos - range; p <= centerPos + range; p++) {
            if (!isLoop && (p < 0 || p >= items.size())) {
                continue;
            }
            String text = items.get(indexAt(p));
            if (text == null) {
                continue;
            }
            // Example: with offset 140.8 and 70.4 px rows, p 3 is drawn one row below the middle
            // line.
            float y = centerY + p * itemHeight - offset;
            float distance = Math.abs(y - centerY);
            Paint paint = distance < half ? paintCenter : paintOuter;
            paint.getTextBounds(text, 0, text.length(), bounds);
            float x = (getWidth() - paint.measureText(text)) / 2f;
            // Items shrink a little away from the middle, like a drum.
            float scale = Math.max(0.6f, 1f - distance / (itemHeight * VISIBLE_ITEMS));
            canvas.save();
            canvas.scale(1f, scale, getWidth() / 2f, y);
            canvas.drawText(text, x, y + bounds.height() / 2f, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector runs first, so a fling on this same ACTION_UP has already started an
        // animation and the snap below is skipped.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && (animator == null || !animator.isRunning())) {
            if (action == MotionEvent.ACTION_UP && !scrolled) {
                // A tap above or below the middle line moves that item into the middle.
                float dy = event.getY() - getHeight() / 2f;
                // Example: a tap 150 px below the middle with 70.4 px rows rounds to 2 rows,
                // adding 140.8 to the offset.
                smoothScrollTo(clampOffset(offset + Math.round(dy / itemHeight) * itemHeight));
            } else {
                // After a drag without a fling, or on cancel, the wheel snaps to the nearest item.
                smoothScrollTo(clampOffset(Math.round(offset / itemHeight) * itemHeight));
            }
        }
        return true;
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void smoothScrollTo(float target) {
        cancelAnimation();
        target = clampOffset(target);
        if (Math.abs(target - offset) < 0.5f) {
            offset = target;
            settle();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        // The duration is 150 ms plus 1 ms per 3 px, at most 600 ms: 300 px takes 250 ms, and 1350
        // px or more takes 600 ms.
        animator.setDuration((long) Math.min(600, 150 + Math.abs(target - offset) / 3));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                offset = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Set when a new touch or a new snap cancels this animator, so an animation that was
            // cut off neither settles nor reports.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled) {
                    settle();
                }
            }
        });
        animator.start();
    }

    /** Snaps onto the nearest item and reports it. */
    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row. Example: offset -70.4 with 5 items is position -1, which
        // gives index 4, and the offset becomes 281.6.
        int position = Math.round(offset / itemHeight);
        selectedIndex = indexAt(position);
        // Keeps the offset small when looping.
        offset = selectedIndex * itemHeight;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(selectedIndex);
        }
    }
}
