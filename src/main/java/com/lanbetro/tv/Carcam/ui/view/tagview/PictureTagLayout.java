package com.lanbetro.tv.Carcam.ui.view.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The marker row over the violation video's seek bar: each screenshot slot (1..3) gets a numbered
 * tag at the x where it was cut. Cutting the same slot again moves its tag.
 */
public class PictureTagLayout extends RelativeLayout {

    public PictureTagLayout(Context context) {
        super(context);
    }

    public PictureTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the tag of slot num with its left edge at x px (kept inside this layout). */
    public void addTagView(int x, int num) {
        String tag = "tag" + num;
        TextView tv = findViewWithTag(tag);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (20 * density);
        if (tv == null) {
            tv = new TextView(getContext());
            tv.setTag(tag);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(12);
            tv.setTextColor(Color.WHITE);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(Color.parseColor("#F0443A"));
            tv.setBackground(bg);
            tv.setText(String.valueOf(num));
            addView(tv, new LayoutParams(size, size));
        }
        LayoutParams lp = (LayoutParams) tv.getLayoutParams();
        int max = getWidth() > 0 ? getWidth() - size : Integer.MAX_VALUE;
        lp.leftMargin = Math.max(0, Math.min(x, max));
        lp.addRule(CENTER_VERTICAL);
        tv.setLayoutParams(lp);
    }
}
