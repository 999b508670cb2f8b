/*
 * Builds a bottom sheet in code: three full-width 50dp rows on a light grey background, with top
 * margins of 1dp and then 8dp letting the grey show as dividers before the cancel row. Every row
 * starts with a listener that only dismisses; each setter replaces that listener outright, so a
 * listener set by the caller must dismiss the dialog itself if the sheet should close. The window
 * is stretched to full width, pinned to the bottom and closes on a tap outside.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The sheet at the bottom for a new picture: "拍照", "从相册选择", "取消". Each row runs the
 * listener the caller set for it; a row without one just closes the sheet.
 */
public class SelectImageDialog extends Dialog {
    private TextView cameraBtn;
    private TextView albumBtn;
    private TextView exitBtn;

    public SelectImageDialog(Context context) {
        super(context);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        cameraBtn = addRow(root, "拍照", density, 0);
        albumBtn = addRow(root, "从相册选择", density, (int) density);
        exitBtn = addRow(root, "取消", density, (int) (8 * density));

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        cameraBtn.setOnClickListener(close);
        albumBtn.setOnClickListener(close);
        exitBtn.setOnClickListener(close);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Gravity BOTTOM with MATCH_PARENT width makes the dialog a full-width sheet along the
            // bottom of the screen.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * Static and package-visible so ShareDialog builds its rows the same way; it returns the row
     * so the caller can attach a listener.
     */
    static TextView addRow(LinearLayout root, String text, float density, int topMargin) {
        TextView tv = new TextView(root.getContext());
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * density));
        lp.topMargin = topMargin;
        root.addView(tv, lp);
        return tv;
    }

    /**
     * Replaces the closing listener; the dialog then stays open unless the new listener dismisses
     * it.
     */
    public void setCameraBtnListener(View.OnClickListener listener) {
        cameraBtn.setOnClickListener(listener);
    }

    public void setAlbumBtnListener(View.OnClickListener listener) {
        albumBtn.setOnClickListener(listener);
    }

    public void setExitBtnListener(View.OnClickListener listener) {
        exitBtn.setOnClickListener(listener);
    }
}
