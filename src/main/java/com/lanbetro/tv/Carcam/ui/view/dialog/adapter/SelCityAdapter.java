/*
 * Turns a list of SelCity entries into centred TextView cells for an adapter view, one cell per
 * entry. A cell is built once with the size from cellSize and reused when the list view hands it
 * back. Its colours are set again on every bind from the entry's isSel flag, so changing isSel and
 * refreshing the adapter is enough to move the highlight.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.ui.view.dialog.entity.SelCity;

import java.util.List;

/**
 * Grid of province abbreviations for the plate-prefix dialogs. The chosen cell is drawn filled.
 */
public class SelCityAdapter extends BaseAdapter {
    private Context context;
    private List<SelCity> list;

    public SelCityAdapter(Context context, List<SelCity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view never asks for rows from it.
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
        // A reused TextView keeps the gravity, text size and layout params it was given when made;
        // only the text and colours are set again below.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setLayoutParams(cellSize(density));
        }
        SelCity c = list.get(position);
        tv.setText(c.cityName);
        tv.setBackground(cellBackground(c.isSel, density));
        tv.setTextColor(c.isSel ? Color.WHITE : Color.parseColor("#333333"));
        return tv;
    }

    /** A grid cell: as wide as its column, 40 dp high. */
    protected ViewGroup.LayoutParams cellSize(float density) {
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density));
    }

    private static GradientDrawable cellBackground(boolean selected, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(4 * density);
        // The stroke is at least 1 px: density 0.75 gives (int) 0 and becomes 1, while density
        // 2.75 gives 2.
        d.setStroke(Math.max(1, (int) density), Color.parseColor(selected ? "#3A8EE6" : "#CCCCCC"));
        d.setColor(Color.parseColor(selected ? "#3A8EE6" : "#FFFFFF"));
        return d;
    }
}
