/*
 * Lists the recorder's record modes as plain text rows, one per SwitchResolution, with a check
 * mark on the active one. setData swaps the list reference only, so notifyDataSetChanged is needed
 * after it. Recycled views are reused only when they are TextViews.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.ui.setting.entity.SwitchResolution;

import java.util.List;

/**
 * The camera's record modes: width x height @ frame rate and the bit rate in Mbps, with a tick on
 * the active one (switchOn).
 */
public class ResolutionSwiAdapter extends BaseAdapter {

    private Context context;
    private List<SwitchResolution> data;

    public ResolutionSwiAdapter(Context context, List<SwitchResolution> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<SwitchResolution> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        SwitchResolution d = data.get(position);
        // The bit rate is divided by 1000 for the Mbps figure. For example, width 1920, height
        // 1080, framerate 30 and bitrate 12000 give "1920x1080@30fps 12Mbps", with two spaces and
        // a check mark added when switchOn is true.
        tv.setText(d.width + "x" + d.height + "@" + d.framerate + "fps " + (d.bitrate / 1000) + "Mbps"
                + (d.switchOn ? "  \u2713" : ""));
        return tv;
    }
}
