/*
 * Grid adapter for one album page of camera clips. The page type picks which of VLCApplication's
 * three shared selection sets is consulted; each cell shows the clip's cover loaded from the
 * camera, its time label, and a check mark only in multi-select mode when the clip is in that set.
 * Views are reused through a holder; the list, type and mode setters do not refresh the grid, so
 * callers notify it themselves.
 */
package com.lanbetro.tv.Carcam.ui.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.squareup.picasso.Picasso;

import org.videolan.libvlc.VLCApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One page of the camera's album: type 0 loop, 1 relate, 2 exception. A cell shows the clip's
 * cover and its recording time (the first 14 characters of its name); in multi-select mode the
 * check mark shows when the clip is in its page's selection set of VLCApplication.
 */
public class GridViewLoopVideoAdapter extends BaseAdapter {

    private Context context;
    private List<OnlineVideoBean> list = new ArrayList<OnlineVideoBean>();
    /**
     * Stays -1 until setType is called; selectedSet then returns null and no cell shows a check
     * mark.
     */
    private int type = -1;
    private boolean multiSelectMode = false;

    public GridViewLoopVideoAdapter(Context context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
    }

    public void setList(List<OnlineVideoBean> list) {
        this.list = list;
    }

    /**
     * Types 0, 1 and 2 map to the loop, relate and exception sets; any other value gives null.
     */
    private Set<OnlineVideoBean> selectedSet() {
        switch (type) {
            case 0:
                return VLCApplication.OnlineLoopSelectedSet;
            case 1:
                return VLCApplication.OnlineRelateSelectedSet;
            case 2:
                return VLCApplication.OnlineExceptionSelectedSet;
            default:
                return null;
        }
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_online_loop_video, null);
            holder = new ViewHolder();
            holder.cover = convertView.findViewById(R.id.cover);
            holder.gouzi = convertView.findViewById(R.id.gouzi);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineVideoBean bean = list.get(position);
        // A null file name is treated as empty, so the length test below cannot fail on it.
        String filename = bean.getFilename() == null ? "" : bean.getFilename();
        // Only names of at least 14 characters have their first 14 converted for display; a
        // shorter name such as "clip.mp4" is shown as it is.
        holder.tv_time.setText(filename.length() >= 14 ? DateUtil.toNewDateEx(filename.substring(0, 14)) : filename);
        if (bean.getCover_url() != null) {
            // The cover is fetched from its URL and scaled to 200 by 200 before it is drawn into
            // the cell.
            Picasso.with(context).load(bean.getCover_url()).resize(200, 200).into(holder.cover);
        }
        Set<OnlineVideoBean> selected = selectedSet();
        // The mark needs multi-select mode, a known type and the clip in that type's set, all
        // three at once.
        boolean checked = multiSelectMode && selected != null && selected.contains(bean);
        // INVISIBLE rather than GONE keeps the cell layout the same with or without the mark.
        holder.gouzi.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        ImageView gouzi;
        TextView tv_time;
    }
}
