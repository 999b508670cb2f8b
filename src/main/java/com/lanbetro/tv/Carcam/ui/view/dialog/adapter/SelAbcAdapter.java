package com.lanbetro.tv.Carcam.ui.view.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.ui.view.dialog.entity.SelCity;

import java.util.List;

/**
 * The row of letters (A-Z) for the plate-prefix dialogs, shown in a HorizontalListView. The chosen
 * letter is drawn filled.
 */
public class SelAbcAdapter extends BaseAdapter {
    private Context context;
    private List<SelCity> list;

    public SelAbcAdapter(Context context, List<SelCity> list) {
        this.context = context;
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
        TextView tv;
        float density = context.getResources().getDisplayMetrics().density;
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            int w = (int) (44 * density);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(w, (int) (40 * density));
            tv.setLayoutParams(lp);
        }
        SelCity c = list.get(position);
        tv.setText(c.cityName);
        tv.setBackground(SelCityAdapter.cellBackground(c.isSel, density));
        tv.setTextColor(c.isSel ? Color.WHITE : Color.parseColor("#333333"));
        return tv;
    }
}
