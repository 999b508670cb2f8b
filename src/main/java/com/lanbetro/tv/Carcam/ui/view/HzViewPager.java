package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * The ViewPager of the trips/square pages. It swallows the "pointerIndex out of range" error that
 * the support ViewPager can throw on multi-finger touches inside nested scrolling pages.
 */
public class HzViewPager extends ViewPager {
    private static final String TAG = "HzViewPager";

    public HzViewPager(Context context) {
        super(context);
    }

    public HzViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onInterceptTouchEvent: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onTouchEvent: " + e.getMessage());
            return false;
        }
    }
}
