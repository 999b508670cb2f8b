// Stand-in for AndroidSwipeLayout's SwipeLayout (no registry serves it): compile-level; a plain FrameLayout that never opens, so close() has nothing to do.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the swiped-open surface (smooth = animated). */
    public void close(boolean smooth) {
    }
}
