package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The TF card's format row(s), one per entry of the TF_formate array. The capacity and category
 * lists are the same rows with a size after each label (SumAdapter, CategoryAdapter).
 */
public class FomateAdapter extends BaseAdapter {

    private Context context;
    private String[] data;

    public FomateAdapter(Context context) {
        this.context = context;
    }

    public void setData(String[] data) {
        this.data = data;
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
        String value = value(position);
        tv.setText(value == null ? data[position] : data[position] + "  " + value);
        return tv;
    }

    /** What follows the row's label, or null for the label alone. */
    protected String value(int position) {
        return null;
    }
}
