package com.lanbetro.tv.Carcam.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Bundle;

/**
 * Dialog over the sound recording screen that plays again the sample sound it is given (the
 * screen's own SoundPool and sound id).
 */
public class fragment_playvoice extends DialogFragment {

    private int soundID;
    private SoundPool soundPool;

    public fragment_playvoice() {
    }

    public void setSoundID(int soundID) {
        this.soundID = soundID;
    }

    public void setSoundPool(SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("示例语音")
                .setPositiveButton("播放", null)
                .setNegativeButton("关闭", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Set here so that a tap plays the sound and leaves the dialog open.
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                if (soundPool != null) {
                                    soundPool.play(soundID, 1, 1, 1, 0, 1);
                                }
                            }
                        });
            }
        });
        return dialog;
    }
}
