package com.lanbetro.tv.Carcam.ui.share;

import android.widget.TextView;

import com.lanbetro.tv.Carcam.framework.base.BaseActivity;

/**
 * ShareActivity's "more" categories. Listing the categories and posting the picked SquareType
 * belong to a later issue.
 */
public class activity_vlook_select extends BaseActivity {

    @Override
    public void setRootView() {
        setContentView(new TextView(this));
    }
}
