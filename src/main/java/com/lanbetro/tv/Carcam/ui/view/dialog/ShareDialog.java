/*
 * Builds the same bottom sheet as SelectImageDialog, through its addRow helper, with fixed rows
 * for sharing, copying and cancelling. The share and copy rows run their action and then dismiss,
 * so the sheet closes whether or not the action worked. Both actions first check the link with
 * hasUrl, which shows a toast and stops when the link is null or blank.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The sheet at the bottom for sharing a link (a report's share page): "分享给好友" hands the link
 * to the phone's share chooser, "复制链接" puts it on the clipboard, "取消" closes.
 */
public class ShareDialog extends Dialog {
    private static final String TAG = "ShareDialog";
    /**
     * Kept for the toasts, the clipboard service and starting the chooser.
     */
    private Context context;
    private String shareUrl;

    public ShareDialog(Context context, String shareUrl) {
        super(context);
        this.context = context;
        this.shareUrl = shareUrl;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        TextView shareBtn = SelectImageDialog.addRow(root, "分享给好友", density, 0);
        TextView copyBtn = SelectImageDialog.addRow(root, "复制链接", density, (int) density);
        TextView exitBtn = SelectImageDialog.addRow(root, "取消", density, (int) (8 * density));

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismiss, while the dialog is still showing.
                share();
                dismiss();
            }
        });
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy();
                dismiss();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    private boolean hasUrl() {
        // A link of only whitespace counts as no link.
        if (shareUrl == null || shareUrl.trim().length() == 0) {
            Toast.makeText(context, "暂无分享链接", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void share() {
        if (!hasUrl()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // text/plain with EXTRA_TEXT offers the link to any app that accepts shared text; the
        // chooser asks the user to pick one each time.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // NEW_TASK lets the chooser start even when the stored context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed start, for example when no app can handle it, is logged and reported with a
        // toast instead of crashing.
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            Log.e(TAG, "share: " + e.getMessage());
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void copy() {
        if (!hasUrl()) {
            return;
        }
        // The link replaces whatever was on the clipboard; without the service nothing is copied
        // and no toast shows.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("shareurl", shareUrl));
            Toast.makeText(context, "链接已复制", Toast.LENGTH_SHORT).show();
        }
    }
}
