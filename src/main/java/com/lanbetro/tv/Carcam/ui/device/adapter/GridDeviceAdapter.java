package com.lanbetro.tv.Carcam.ui.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;

import java.util.List;

/**
 * One tile per bound cloud camera: its name and whether it is online.
 */
public class GridDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<MyDevice.MyCamera> msgs;

    public GridDeviceAdapter(Context context, List<MyDevice.MyCamera> msgs) {
        this.context = context;
        this.msgs = msgs;
    }

    public void setMsgs(List<MyDevice.MyCamera> msgs) {
        this.msgs = msgs;
    }

    @Override
    public int getCount() {
        return msgs == null ? 0 : msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        MyDevice.MyCamera camera = msgs.get(position);
        String name = camera.hwname != null ? camera.hwname : camera.hwsn;
        tv.setText((name == null ? "" : name) + "\n" + (camera.is_online ? "在线" : "离线"));
        return tv;
    }
}
