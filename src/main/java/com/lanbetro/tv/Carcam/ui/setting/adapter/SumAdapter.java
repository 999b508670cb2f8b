package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The TF card's capacity rows: row 0 the total space, row 1 the free space, each its label from
 * the TF_sum array followed by the size.
 */
public class SumAdapter extends BaseAdapter {

    private Context context;
    private String[] data;
    private String sum = "";
    private String free = "";

    public SumAdapter(Context context) {
        this.context = context;
    }

    public void setData(String[] data) {
        this.data = data;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setFree(String free) {
        this.free = free;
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
        String value = position == 0 ? sum : (position == 1 ? free : "");
        tv.setText(data[position] + "  " + (value == null ? "" : value));
        return tv;
    }
}
