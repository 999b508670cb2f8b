package com.lanbetro.tv.Carcam.ui.about;

import android.widget.TextView;

import com.lanbetro.tv.Carcam.framework.base.BaseActivity;

/**
 * The web page screen; the int extra "type" picks the page (2 from the personal tab). Its content
 * belongs to a later issue.
 */
public class activity_web extends BaseActivity {

    /** The page asked for, from the int extra "type". */
    private int type;

    @Override
    public void setRootView() {
        type = getIntent().getIntExtra("type", 0);
        TextView tv = new TextView(this);
        setContentView(tv);
    }
}
