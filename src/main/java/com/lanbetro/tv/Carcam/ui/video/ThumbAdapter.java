package com.lanbetro.tv.Carcam.ui.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Thumbnails of a clip, one picture file path per row.
 */
public class ThumbAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;

    public ThumbAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setSquareEntities(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        iv.setAdjustViewBounds(true);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage("file://" + paths.get(position), iv);
        }
        return iv;
    }
}
