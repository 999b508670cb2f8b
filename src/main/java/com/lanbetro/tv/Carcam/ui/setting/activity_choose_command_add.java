/*
 * Lets the user pick which voice command to teach the recorder. The only row, the take-photo one,
 * opens activity_voice_learning. The title comes from a string resource in initData. The row's
 * taps reach widgetClick because it is bound with click = true.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

/**
 * 添加语音口令：选择要学习的口令，进入语音学习界面。记录仪学习的口令只有“拍照”（TakePhoto）。
 */
public class activity_choose_command_add extends BaseActivity {
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.container_tkphoto, click = true)
    private RelativeLayout container_tkphoto;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_choose_command_add);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.machine_voice_command));
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.container_tkphoto:
                // Leaves through skipActivity, unlike the rows of the settings menu, which use
                // showActivity.
                skipActivity(this, activity_voice_learning.class);
                break;
        }
    }
}
