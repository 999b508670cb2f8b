package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip for choosing a range of the video: two handles the finger drags, the part between them
 * highlighted. The handles move within [MARGIN, nMeasuredWidth - MARGIN]; nDrawLeft and
 * nDrawRight are their x positions in px, nMeasuredWidth the strip's width, as the player reads
 * them to turn the range into seconds.
 */
public class CustomTitleView extends View {
    private static final int MARGIN = 10;

    public int nMeasuredWidth;
    public int nDrawLeft = MARGIN;
    public int nDrawRight = MARGIN;

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDragLeft;
    private boolean mFirstLayout = true;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackPaint.setColor(Color.parseColor("#55000000"));
        mRangePaint.setColor(Color.parseColor("#663A8EE6"));
        mHandlePaint.setColor(Color.parseColor("#3A8EE6"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        nMeasuredWidth = getMeasuredWidth();
        if (mFirstLayout && nMeasuredWidth > 0) {
            // The whole length is selected at first.
            mFirstLayout = false;
            nDrawLeft = MARGIN;
            nDrawRight = nMeasuredWidth - MARGIN;
        } else {
            nDrawLeft = clamp(nDrawLeft);
            nDrawRight = clamp(nDrawRight);
        }
    }

    private int clamp(int x) {
        return Math.max(MARGIN, Math.min(nMeasuredWidth - MARGIN, x));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        canvas.drawRect(MARGIN, 0, nMeasuredWidth - MARGIN, h, mBackPaint);
        canvas.drawRect(nDrawLeft, 0, nDrawRight, h, mRangePaint);
        canvas.drawRect(nDrawLeft - MARGIN, 0, nDrawLeft, h, mHandlePaint);
        canvas.drawRect(nDrawRight, 0, nDrawRight + MARGIN, h, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = clamp((int) event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragLeft = Math.abs(x - nDrawLeft) <= Math.abs(x - nDrawRight);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the nearer handle jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (mDragLeft) {
                    nDrawLeft = Math.min(x, nDrawRight);
                } else {
                    nDrawRight = Math.max(x, nDrawLeft);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
