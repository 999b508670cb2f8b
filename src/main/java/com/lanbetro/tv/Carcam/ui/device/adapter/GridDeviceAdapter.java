/*
 * Backs a grid of cloud cameras from a MyDevice camera list. Each cell shows the camera's name and
 * an online or offline label in green or grey, and its icon is faded when the camera is offline.
 * Tapping a cell opens activity_setting with that camera's serial and owner as extras. Cells are
 * recycled through a ViewHolder kept in each view's tag. setCameras swaps the list without telling
 * the grid, so the caller must call notifyDataSetChanged after it.
 */
package com.lanbetro.tv.Carcam.ui.device.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.device.activity_setting;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;

import java.util.List;

/**
 * One tile per bound cloud camera: its name and whether it is online. Tapping a tile opens the
 * camera's cloud settings (activity_setting) with its "sn" and "owner".
 */
public class GridDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<MyDevice.MyCamera> cameras;

    public GridDeviceAdapter(Context context, List<MyDevice.MyCamera> cameras) {
        this.context = context;
        this.cameras = cameras;
    }

    /**
     * Replaces the list reference only and does not redraw. A null list shows no cells, because
     * getCount then returns 0 and nothing is indexed.
     */
    public void setCameras(List<MyDevice.MyCamera> cameras) {
        this.cameras = cameras;
    }

    @Override
    public int getCount() {
        return cameras == null ? 0 : cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return cameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.grid_device_item, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.gridDeviceIcon);
            holder.name = convertView.findViewById(R.id.gridDeviceName);
            holder.state = convertView.findViewById(R.id.gridDeviceState);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyDevice.MyCamera camera = cameras.get(position);
        // The name falls back from hwname to the serial hwsn, and to an empty string when both are
        // null.
        String name = camera.hwname != null ? camera.hwname : camera.hwsn;
        holder.name.setText(name == null ? "" : name);
        holder.state.setText(camera.is_online ? "在线" : "离线");
        // Colours are full ARGB with alpha 0xFF: opaque green when online, opaque grey when
        // offline.
        holder.state.setTextColor(camera.is_online ? 0xFF2E9B3E : 0xFF999999);
        // A camera that is offline is shown greyed out.
        holder.icon.setAlpha(camera.is_online ? 1f : 0.4f);
        // The listener is set again on every bind, recycled cells included, so a reused cell opens
        // the camera now at this position and not the one it showed before; camera is final so the
        // anonymous listener can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, activity_setting.class);
                intent.putExtra("sn", camera.hwsn);
                intent.putExtra("owner", camera.owner);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView state;
    }
}
