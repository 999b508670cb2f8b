package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The square's category rows, one per SquareData. For now a row shows the category's name.
 */
public class SquareAdapter extends BaseAdapter {

    private Context context;
    private List<SquareData> list;

    public SquareAdapter(Context context, List<SquareData> list) {
        this.context = context;
        this.list = list;
    }

    public void setDbGpsList(List<SquareData> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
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
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setText(list.get(position).typeName);
        return tv;
    }
}
