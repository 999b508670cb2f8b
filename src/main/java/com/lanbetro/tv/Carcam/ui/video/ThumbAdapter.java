/*
 * Adapter from a list of local image paths to thumbnail rows, reusing each row's view through a
 * holder. Images are loaded with caching off, so a rewritten file under the same path shows its
 * new content.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 视频的缩略图列表（选择违章截图），一行一张，数据为本地图片文件路径。
 * 缩略图文件按秒序号命名，每次打开都会重写，所以不缓存。
 */
public class ThumbAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;

    public ThumbAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /**
     * Only swaps the list; the caller has to call notifyDataSetChanged for the rows to change.
     */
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.thumb_item, null);
            holder = new ViewHolder();
            holder.thumb = convertView.findViewById(R.id.thumb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = paths.get(position);
        // The path is kept as the image view's tag, so it can be read back from the row.
        holder.thumb.setTag(path);
        ImageLoader.getInstance().displayImage("file://" + path, holder.thumb, ImageOptionUtils.getNoCacheOption(R.drawable.defalut_load));
        return convertView;
    }

    static class ViewHolder {
        ImageView thumb;
    }
}
