/*
 * Shows and toggles the camera's hardware voice wake-up. It also shows the take-photo command row
 * once voice training has recorded it. The on/off state is cached in the "zMeRecord" preferences
 * under "hwvoicewakeup", and a toggle sends the opposite value to the camera over the bound TCP
 * service. The cache and the switch icon change only when that send succeeds. Both the toggle and
 * the add-command action first check the global connection flag, and show an error dialog instead
 * when the camera is not connected.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

/**
 * 车镜语音指令
 */
public class activity_voice_command extends BaseActivity {
    private final String TAG = "activity_voice_command";
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.switch_yanzheng)
    private ImageView switch_yanzheng;
    @BindView(id = R.id.container_tkphoto)
    private RelativeLayout container_tkphoto;
    private Dialog dialog;
    private String please_connect_machine;
    /**
     * The "zMeRecord" preferences file holds the cached wake-up state as the strings "1" (on) or
     * "0" (off).
     */
    private SharedPreferences sp;
    private TCPService TCPService;
    private PreferencesUtil preferencesUtil;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_voice_command);
    }

    @Override
    public void initData() {
        super.initData();
        please_connect_machine = getString(R.string.please_connect_machine);
        title.setText(getString(R.string.machine_voice_command));
        TCPService = new TCPService();
        sp = getSharedPreferences("zMeRecord", Context.MODE_PRIVATE);
        // A missing key reads as "-1", which is treated as unknown.
        String wakeup = sp.getString("hwvoicewakeup", "-1"); //获取硬件语音唤醒开关状态
        if (wakeup.equalsIgnoreCase("1")) {
            Log.e(TAG, "语音功能开启");
            switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        } else if (wakeup.equalsIgnoreCase("0")) {
            Log.e(TAG, "语音功能关闭");
            switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
        } else {
            Log.e(TAG, "语音功能未知");
            // An unknown state is drawn as off, but changeVoiceEnable will not toggle it.
            switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
        }

        //训练过拍照指令后显示拍照条目
        preferencesUtil = new PreferencesUtil(this);
        //1是显示，0是不显示。
        int ifTakePhoto = preferencesUtil.getPreferences().getInt("SPKeyVoiceCommandTakePhoto", 0);
        // The flag is set to 1 by the voice-learning screen when training completes; values other
        // than 0 or 1 keep the layout's own visibility.
        switch (ifTakePhoto){
            case 0:
                container_tkphoto.setVisibility(View.GONE);
                break;
            case 1:
                container_tkphoto.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 语音指令功能开启、关闭切换
     */
    public void changeVoiceEnable(View v) {
        // The toggle reads the cached state rather than the icon, so the two stay consistent only
        // because both change together after a successful send.
        if (!Constant.CarRecordContant.bConnected) {
            dialog = new ErrorDialog(activity_voice_command.this, please_connect_machine);
            dialog.show();
            return;
        } else {
            String wakeup = sp.getString("hwvoicewakeup", "-1"); //获取硬件语音唤醒开关状态
            if (wakeup.equalsIgnoreCase("1")) {
                Log.e(TAG, "语音功能已经开启，要将其关闭");
                if (TCPService.getmTCPCommService() != null) {
                    boolean result = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_HW_VOICEWAKEUP_ENABLE, 0);
                    // If the send fails or the service is not bound yet, neither the cache nor the
                    // icon changes, so the user can simply tap again.
                    if (result) {//发送成功，然后关闭开关,更改sp状态
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("hwvoicewakeup", "0");
                        edit.commit();
                        switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    }
                }
            } else if (wakeup.equalsIgnoreCase("0")) {
                Log.e(TAG, "语音功能已经关闭，要将其开启");
                if (TCPService.getmTCPCommService() != null) {
                    boolean result = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_HW_VOICEWAKEUP_ENABLE, 1);
                    if (result) {//发送成功，然后开启，更改sp状态
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("hwvoicewakeup", "1");
                        edit.commit();
                        switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                    }
                }
            } else {
                // With no cached state there is no value to invert, so the tap only logs.
                Log.e(TAG, "语音功能未知");
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound each time the activity starts; the connection is released in onStop.
        bindService(new Intent(activity_voice_command.this, TCPCommService.class), TCPService,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(TCPService);
    }

    public void addCommand(View v) {
        // Opens the command-choice screen only while the camera is connected.
        if (!Constant.CarRecordContant.bConnected) {
            dialog = new ErrorDialog(activity_voice_command.this, please_connect_machine);
            dialog.show();
            return;
        } else {
            showActivity(activity_voice_command.this, activity_choose_command_add.class);
        }
    }
}
