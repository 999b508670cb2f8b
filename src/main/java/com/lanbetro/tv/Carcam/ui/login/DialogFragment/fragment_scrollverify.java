/*
 * Builds a dialog whose only content is a slider from 0 to 100. Only the moment the finger lifts
 * is judged. A slider at its end dismisses the dialog and then calls OnSuccess. Anywhere short of
 * the end snaps it back to 0 and calls OnFail. The callback is optional, is checked for null each
 * time, and is set through setScrollResult before the dialog is used.
 */
package com.lanbetro.tv.Carcam.ui.login.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.SeekBar;

/**
 * Slide-to-verify dialog: the slider dragged to its end calls ScrollResult.OnSuccess and closes;
 * let go before the end it calls OnFail and springs back.
 */
public class fragment_scrollverify extends DialogFragment {

    public interface ScrollResult {
        void OnSuccess();

        void OnFail();
    }

    private ScrollResult scrollResult;

    public fragment_scrollverify() {
    }

    public void setScrollResult(ScrollResult scrollResult) {
        this.scrollResult = scrollResult;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SeekBar seekBar = new SeekBar(getActivity());
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is compared with max, so only the very end passes: letting go at 99
                // fails because 99 < 100, and the user must drag again from 0.
                if (seekBar.getProgress() >= seekBar.getMax()) {
                    dismiss();
                    if (scrollResult != null) {
                        scrollResult.OnSuccess();
                    }
                } else {
                    seekBar.setProgress(0);
                    if (scrollResult != null) {
                        scrollResult.OnFail();
                    }
                }
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle("向右滑动完成验证")
                .setView(seekBar)
                .create();
    }
}
