/*
 * Builds a progress dialog in code: a vertical box on a rounded, mostly opaque black background,
 * holding a 40dp spinner with a white message under it. All sizes are given in dp and turned into
 * pixels with the display density. The window background is made transparent so only the rounded
 * box shows.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box with a spinner and a message ("加载中...", "截图中..."), shown while work runs.
 * It cannot be closed by a tap outside; setTitle changes the message.
 */
public class ProgressDialg extends Dialog {
    private TextView messageTv;

    public ProgressDialg(Context context, String message) {
        super(context);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Turns dp into pixels: at density 2.0 the 20dp padding is 40px.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (20 * density);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);

        ProgressBar pb = new ProgressBar(context);
        root.addView(pb, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        messageTv = new TextView(context);
        messageTv.setTextColor(Color.WHITE);
        messageTv.setTextSize(14);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setText(message);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (10 * density);
        root.addView(messageTv, lp);

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Only outside taps are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    /** Changes the message shown under the spinner. */
    @Override
    public void setTitle(CharSequence title) {
        // The null check keeps a call made before messageTv exists from failing; the window title
        // itself is never set.
        if (messageTv != null) {
            messageTv.setText(title);
        }
    }
}
