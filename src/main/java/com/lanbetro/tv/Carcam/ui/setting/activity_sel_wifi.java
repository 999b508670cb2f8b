package com.lanbetro.tv.Carcam.ui.setting;

import android.widget.TextView;

import com.lanbetro.tv.Carcam.framework.base.BaseActivity;

/**
 * The camera Wi-Fi station set-up, opened by the special setting. Its content belongs to a later
 * issue.
 */
public class activity_sel_wifi extends BaseActivity {

    @Override
    public void setRootView() {
        setContentView(new TextView(this));
    }
}
