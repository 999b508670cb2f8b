package com.lanbetro.tv.Carcam.ui.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.videolan.libvlc.VLCApplication;

import java.util.ArrayList;
import java.util.Set;
import java.util.List;

/**
 * One page of the camera's album: type 0 loop, 1 relate, 2 exception. A row shows the clip's name,
 * with a tick in multi-select mode when the clip is in its page's selection set of VLCApplication.
 */
public class GridViewLoopVideoAdapter extends BaseAdapter {

    private Context context;
    private List<OnlineVideoBean> list = new ArrayList<OnlineVideoBean>();
    private int type;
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
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        OnlineVideoBean bean = list.get(position);
        Set<OnlineVideoBean> selected = selectedSet();
        boolean checked = multiSelectMode && selected != null && selected.contains(bean);
        tv.setText((bean.getFilename() == null ? "" : bean.getFilename()) + (checked ? "  \u2713" : ""));
        return tv;
    }
}
