/*
 * Supplies one plain TextView per DeviceInfo for the guide's spinner, showing its object name.
 */
package com.lanbetro.tv.Carcam.ui.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;

import java.util.ArrayList;

/**
 * The connection guide's camera models, for its spinner: one row per DeviceInfo with its name.
 */
public class ModelAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DeviceInfo> list;

    public ModelAdapter(Context context, ArrayList<DeviceInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not called and the list is never
        // indexed.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new unstyled TextView
        // is made. A null entry or a null object name shows an empty row.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        DeviceInfo d = list.get(position);
        tv.setText(d == null || d.getObjectName() == null ? "" : d.getObjectName());
        return tv;
    }
}
