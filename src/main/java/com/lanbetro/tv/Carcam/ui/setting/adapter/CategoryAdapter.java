package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;

/**
 * The TF card's category rows, in the order of the TF_category array: 0 common videos, 1 alarm
 * (related) videos, 2 photos, each followed by its size.
 */
public class CategoryAdapter extends FomateAdapter {

    private String common = "";
    private String alarm = "";
    private String image = "";

    public CategoryAdapter(Context context) {
        super(context);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    @Override
    protected String value(int position) {
        String value;
        switch (position) {
            case 0:
                value = common;
                break;
            case 1:
                value = alarm;
                break;
            case 2:
                value = image;
                break;
            default:
                value = "";
                break;
        }
        return value == null ? "" : value;
    }
}
