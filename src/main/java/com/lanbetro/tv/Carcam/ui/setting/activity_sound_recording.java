/*
 * Controls two carcam switches, audio recording and voice command wake-up, and plays a sample
 * sound. The current states live in preferences under "audiorecord" and "xunfeivoicewakeup". Each
 * tap sends a config command through the bound TCPCommService and writes the new value to
 * preferences only when the send call returns true. The device's answer arrives later as a
 * BusEvent on the main thread and is shown as a toast. The voice command switch can change only
 * while recording is stored as "1", and turning recording off also sends a voice command off.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;

import de.greenrobot.event.EventBus;

public class activity_sound_recording extends Activity implements View.OnClickListener {
    private final String TAG = "activity_sound_recording";
    private ImageView switch_record;
    private RelativeLayout container_xunfei;
    private RelativeLayout container_play;
    private ImageView switch_xunfei;
    private PreferencesUtil preferencesUtil;
    /**
     * Serves as the ServiceConnection passed to bindService; its getmTCPCommService result is
     * null-checked before every send.
     */
    private TCPService TCPService;
    private SoundPool soundPool;
    /**
     * Stays 0 until the SoundPool load callback stores the loaded sample id.
     */
    private int SoundID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_sound_recording);
        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil(this);

        BindService();

        initSound();

        // initViews must run before ReFreshUI, which sets images on switch_record and
        // switch_xunfei and hides containers. EventBus registration comes first so that replies
        // can reach onEventMainThread.
        initViews();

        ReFreshUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Handles replies to both the recording send and the voice command send; the match ignores
     * case, and other event texts are dropped.
     */
    public void onEventMainThread(final BusEvent event) {
        if (event.getText().equalsIgnoreCase("setfunc_audiorecord_reply")
                || event.getText().equalsIgnoreCase("setfunc_xunfei_reply")) {
            processCommandReply(event.getCommandreply());
        }
    }

    /**
     * Reply code 0 means failure, 1 success and 2 that the device lacks the function; any other
     * code shows nothing.
     */
    private void processCommandReply(int mode) {
        switch (mode) {
            case 0:
                ToastUtil.getShortToast(this, R.string.set_fail);
                break;
            case 1:
                ToastUtil.getShortToast(this, R.string.set_success);
                break;
            case 2:
                ToastUtil.getShortToast(this, R.string.set_nothisfunc);
                break;
        }
    }

    /**
     * Syncs the two switch images with the stored preferences. With "audiorecord" at "0", both
     * switches show off, and a stored voice command value of "1" is sent to the device as off, so
     * voice commands stay off while recording is off. With "1", the voice command image follows
     * its own preference. Any other value, including the "ijn" default used when the key is
     * absent, leaves the images as laid out.
     */
    private void ReFreshUI() {
        String luzhi = preferencesUtil.getString("audiorecord", "ijn");
        if (luzhi.equalsIgnoreCase("0")) {
            switch_record.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            switch_xunfei.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            if (preferencesUtil.getString("xunfeivoicewakeup", "ijn").equalsIgnoreCase("1")) {
                if (TCPService.getmTCPCommService() != null
                        && TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, 0)) {
                    Log.e(TAG, "关闭语音命令功能发送成功");
                    // The preference changes only after a successful send, so a failed send leaves
                    // "1" stored and the next refresh sends the off command again.
                    preferencesUtil.setString("xunfeivoicewakeup", "0");
                } else {
                    Log.e(TAG, "关闭语音命令功能发送失败");
                }

            }
        } else if (luzhi.equalsIgnoreCase("1")) {

            switch_record.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));

            String xunfei = preferencesUtil.getString("xunfeivoicewakeup", "ijn");
            if (xunfei.equalsIgnoreCase("0")) {
                switch_xunfei.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            } else if (xunfei.equalsIgnoreCase("1")) {
                switch_xunfei.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            }
        }

        // With null as the default, a null result means no voice command state has been stored,
        // and both the voice command row and the play sound row are hidden.
        String xunfei = preferencesUtil.getString(
                "xunfeivoicewakeup", null);
        if (xunfei == null) {
            container_xunfei.setVisibility(View.GONE);
            container_play.setVisibility(View.GONE);
        }
    }

    /**
     * bindService connects asynchronously, so sends made right after it, such as the one in
     * ReFreshUI during onCreate, depend on the null check of getmTCPCommService.
     */
    private void BindService() {
        TCPService = new TCPService();
        Intent it = new Intent(this, TCPCommService.class);
        bindService(it, TCPService, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // unbindService throws IllegalArgumentException when the connection is not registered;
        // catching it lets onDestroy go on to release the SoundPool.
        try {
            unbindService(TCPService);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        soundPool.release();
    }

    private void initSound() {
        // Allows up to two simultaneous streams on the music stream; the single raw sample below
        // loads asynchronously.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Runs once the sample has loaded and stores its id for later onClick plays and
                // for the dialog.
                SoundID = sampleId;
                soundPool.setVolume(SoundID, 1.0F, 1.0f);
            }
        });
        soundPool.load(this, R.raw.mehome_tk, 1);
    }

    private void initViews() {

        container_xunfei = findViewById(R.id.container_xunfei);
        container_play = findViewById(R.id.container_play);

        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(getString(R.string.record_sound_control));

        switch_record = findViewById(R.id.switch_record);
        switch_record.setOnClickListener(this);
        RelativeLayout container_play_sound = findViewById(R.id.container_play_sound);
        container_play_sound.setOnClickListener(this);
        switch_xunfei = findViewById(R.id.switch_xunfei);
        switch_xunfei.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_record:
                String luzhi = preferencesUtil.getString("audiorecord", null);
                // A missing or "0" value falls through to the else branch and turns recording on;
                // only an exact "1" turns it off.
                if ("1".equals(luzhi)) {
                    if (TCPService.getmTCPCommService() != null
                            && TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_AUDIORECORD, 0)) {
                        Log.e(TAG, "关闭声音录制功能发送成功");

                        ((ImageView) v).setImageDrawable(getResources().getDrawable(
                                R.drawable.switch_off));
                        preferencesUtil.setString("audiorecord", "0");
                    } else {
                        Log.e(TAG, "关闭声音录制功能发送失败");
                    }
                    // Runs whether or not the recording send succeeded, so voice commands are
                    // switched off whenever recording is being turned off.
                    if (TCPService.getmTCPCommService() != null
                            && TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, 0)) {
                        Log.e(TAG, "关闭语音命令功能发送成功");
                        switch_xunfei.setImageDrawable(getResources().getDrawable(
                                R.drawable.switch_off));
                        preferencesUtil.setString("xunfeivoicewakeup", "0");
                    } else {
                        Log.e(TAG, "关闭语音命令功能发送失败");
                    }
                } else {
                    // Turning recording on sends no voice command change; that switch must be
                    // re-enabled separately.
                    if (TCPService.getmTCPCommService() != null
                            && TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_AUDIORECORD, 1)) {
                        Log.e(TAG, "开启声音录制功能发送成功");

                        ((ImageView) v).setImageDrawable(getResources().getDrawable(
                                R.drawable.switch_on));
                        preferencesUtil.setString("audiorecord", "1");
                    } else {
                        Log.e(TAG, "开启声音录制功能发送失败");
                    }
                }

                break;
            case R.id.container_play_sound:
                // Plays the sample once right away, then hands the same pool and id to the dialog
                // so it can replay them; onDestroy releases this shared pool.
                soundPool.play(SoundID, 1, 1, 1, 0, 1);
                fragment_playvoice playvoiceFragment = new fragment_playvoice();
                playvoiceFragment.setSoundID(SoundID);
                playvoiceFragment.setSoundPool(soundPool);
                playvoiceFragment.show(getFragmentManager(), "dialog");
                break;
            case R.id.switch_xunfei:
                // Voice command changes are allowed only while recording is stored as "1";
                // otherwise the tap is only logged.
                if (preferencesUtil.getString("audiorecord", "ijn")
                        .equalsIgnoreCase("1")) {
                    String xunfei = preferencesUtil.getString("xunfeivoicewakeup", "ijn");
                    // Toggles between "0" and "1"; any other stored value, such as the default for
                    // a missing key, leaves the switch untouched.
                    if (xunfei.equalsIgnoreCase("0")) {
                        if (TCPService.getmTCPCommService() != null
                                && TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, 1)) {
                            Log.e(TAG, "开启语音命令功能发送成功");
                            ((ImageView) v).setImageDrawable(getResources().getDrawable(
                                    R.drawable.switch_on));
                            preferencesUtil.setString("xunfeivoicewakeup", "1");
                        } else {
                            Log.e(TAG, "开启语音命令功能发送失败");
                        }

                    } else if (xunfei.equalsIgnoreCase("1")) {
                        if (TCPService.getmTCPCommService() != null
                                && TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, 0)) {
                            Log.e(TAG, "关闭语音命令功能发送成功");
                            ((ImageView) v).setImageDrawable(getResources().getDrawable(
                                    R.drawable.switch_off));
                            preferencesUtil.setString("xunfeivoicewakeup", "0");
                        } else {
                            Log.e(TAG, "关闭语音命令功能发送失败");
                        }
                    }
                } else {
                    Log.e(TAG, "声音录制功能关闭,不允许设置语音命令");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the activity, after which onDestroy unbinds the service and releases the sound
     * pool.
     */
    public void back(View view) {
        finish();
    }
}
