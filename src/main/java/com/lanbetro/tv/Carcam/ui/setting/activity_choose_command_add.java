package com.lanbetro.tv.Carcam.ui.setting;

import android.widget.TextView;

import com.lanbetro.tv.Carcam.framework.base.BaseActivity;

/**
 * The choice of a voice command to teach, opened by the voice command screen. Its content belongs
 * to a later issue.
 */
public class activity_choose_command_add extends BaseActivity {

    @Override
    public void setRootView() {
        setContentView(new TextView(this));
    }
}
