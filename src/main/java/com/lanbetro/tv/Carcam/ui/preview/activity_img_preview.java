package com.lanbetro.tv.Carcam.ui.preview;

import android.widget.TextView;

import com.lanbetro.tv.Carcam.framework.base.BaseActivity;

/**
 * Preview of one picture, given as the Serializable extra "item" (a common.bean.Data with a
 * "file://" url). Showing it belongs to a later issue.
 */
public class activity_img_preview extends BaseActivity {

    @Override
    public void setRootView() {
        setContentView(new TextView(this));
    }
}
