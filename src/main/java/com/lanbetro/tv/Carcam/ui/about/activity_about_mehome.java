package com.lanbetro.tv.Carcam.ui.about;

import android.widget.TextView;

import com.lanbetro.tv.Carcam.framework.base.BaseActivity;

/**
 * The "about" screen of the personal tab. Its content belongs to a later issue; for now it shows a
 * plain title.
 */
public class activity_about_mehome extends BaseActivity {

    @Override
    public void setRootView() {
        TextView tv = new TextView(this);
        tv.setText("关于");
        setContentView(tv);
    }
}
