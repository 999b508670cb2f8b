/*
 * Menu of the recorder's settings. Each of the twelve rows is bound with click = true and opens
 * its own settings screen through showActivity. The title shows the Wi-Fi name passed in the
 * "ssid" extra. The mapping from row to screen lives only in widgetClick, so a new row needs both
 * a @BindView field with click = true and a matching case there. Without the case, its taps reach
 * only the base handler.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.device.activity_grid_device;

/**
 * 车镜设置：TabCarcam 带 "ssid"（车镜的Wi-Fi）打开，每一行打开一个设置界面。
 */
public class activity_machine_setting extends BaseActivity {
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.resolutionRl, click = true)
    private RelativeLayout resolutionRl;
    @BindView(id = R.id.voiceRl, click = true)
    private RelativeLayout voiceRl;
    @BindView(id = R.id.languageRl, click = true)
    private RelativeLayout languageRl;
    @BindView(id = R.id.impactRl, click = true)
    private RelativeLayout impactRl;
    @BindView(id = R.id.gestureFazhiRl, click = true)
    private RelativeLayout gestureFazhiRl;
    @BindView(id = R.id.gestureTkRl, click = true)
    private RelativeLayout gestureTkRl;
    @BindView(id = R.id.soundRecordRl, click = true)
    private RelativeLayout soundRecordRl;
    @BindView(id = R.id.voiceCommandRl, click = true)
    private RelativeLayout voiceCommandRl;
    @BindView(id = R.id.specialRl, click = true)
    private RelativeLayout specialRl;
    @BindView(id = R.id.tfRl, click = true)
    private RelativeLayout tfRl;
    @BindView(id = R.id.macRl, click = true)
    private RelativeLayout macRl;
    @BindView(id = R.id.deviceRl, click = true)
    private RelativeLayout deviceRl;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_machine_setting);
    }

    @Override
    public void initData() {
        super.initData();
        // With no extras, or no "ssid" string among them, the title keeps whatever text the layout
        // gives it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("ssid") != null) {
            title.setText(bundle.getString("ssid"));
        }
    }

    /**
     * Each case names one row id. An id with no case does nothing here beyond super.widgetClick.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.resolutionRl:
                showActivity(this, activity_switch_resolution.class);
                break;
            case R.id.voiceRl:
                showActivity(this, activity_machine_voice_setting.class);
                break;
            case R.id.languageRl:
                showActivity(this, activity_machine_language_setting.class);
                break;
            case R.id.impactRl:
                showActivity(this, activity_impact_sensible.class);
                break;
            case R.id.gestureFazhiRl:
                showActivity(this, activity_gesture_fazhi.class);
                break;
            case R.id.gestureTkRl:
                showActivity(this, activity_gesture_tk_setting.class);
                break;
            case R.id.soundRecordRl:
                showActivity(this, activity_sound_recording.class);
                break;
            case R.id.voiceCommandRl:
                showActivity(this, activity_voice_command.class);
                break;
            case R.id.specialRl:
                showActivity(this, activity_special_setting.class);
                break;
            case R.id.tfRl:
                showActivity(this, activity_TF_manager.class);
                break;
            case R.id.macRl:
                showActivity(this, activity_mac.class);
                break;
            // Unlike the other rows, this one opens a screen from the device package,
            // activity_grid_device, rather than one from this settings package.
            case R.id.deviceRl:
                showActivity(this, activity_grid_device.class);
                break;
        }
    }
}
