package com.lanbetro.tv.Carcam.ui.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.framework.base.BaseActivity;

/**
 * The camera settings screen TabCarcam opens, with the Bundle extra "ssid" (the camera Wi-Fi).
 * Its rows belong to a later issue; for now it shows the SSID.
 */
public class activity_machine_setting extends BaseActivity {

    @Override
    public void setRootView() {
        TextView tv = new TextView(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("ssid") != null) {
            tv.setText(bundle.getString("ssid"));
        }
        setContentView(tv);
    }
}
