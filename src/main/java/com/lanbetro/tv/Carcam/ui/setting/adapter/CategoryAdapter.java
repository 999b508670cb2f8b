package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The TF card's category rows, in the order of the TF_category array: 0 common videos, 1 alarm
 * (related) videos, 2 photos, each followed by its size.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private String[] data;
    private String common = "";
    private String alarm = "";
    private String image = "";

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(String[] data) {
        this.data = data;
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
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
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
        tv.setText(data[position] + "  " + (value == null ? "" : value));
        return tv;
    }
}
