/*
 * Builds the square's list rows: each row shows the name of one SquareData category and lays its
 * entries into horizontal lines, which are built at bind time inside ll_entries. The holder caches
 * only the two fixed views. The entry cells are inflated again on every getView, after ll_entries
 * is emptied.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The square's category rows, one per SquareData: the category's name and its entries (up to six,
 * three to a line), each with its picture and description.
 */
public class SquareAdapter extends BaseAdapter {

    /**
     * Together these two values allow at most two lines per category, with six entries split three
     * and three.
     */
    private static final int MAX_ENTRIES = 6;
    private static final int PER_LINE = 3;

    private Context context;
    private List<SquareData> list;

    public SquareAdapter(Context context, List<SquareData> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only replaces the list reference; the caller has to call notifyDataSetChanged before the
     * rows redraw.
     */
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_square, null);
            holder = new ViewHolder();
            holder.tv_type_name = convertView.findViewById(R.id.tv_type_name);
            holder.ll_entries = convertView.findViewById(R.id.ll_entries);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SquareData data = list.get(position);
        holder.tv_type_name.setText("#" + data.typeName + "#");
        // Removes the cells that this recycled row showed for its previous category, or they would
        // pile up under the new ones.
        holder.ll_entries.removeAllViews();
        List<SquareEntity> entities = data.squareEntities;
        // A null entry list gives zero cells, and eight entries give a count of 6.
        int count = entities == null ? 0 : Math.min(MAX_ENTRIES, entities.size());
        LinearLayout line = null;
        for (int i = 0; i < count; i++) {
            // A new line starts at i = 0 and at i = 3. A weight sum of three, with a weight of 1
            // per cell, gives each cell a third of the width, so a line with only two cells leaves
            // its last third empty.
            if (i % PER_LINE == 0) {
                line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setWeightSum(PER_LINE);
                holder.ll_entries.addView(line);
            }
            SquareEntity entity = entities.get(i);
            View cell = View.inflate(context, R.layout.item_square_entry, null);
            ImageView iv = cell.findViewById(R.id.iv_entry_image);
            TextView tv = cell.findViewById(R.id.tv_entry_desc);
            tv.setText(entity.desc);
            // Without a URL, or before ImageLoader is initialised, the freshly inflated image view
            // keeps its layout default.
            if (entity.image != null && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(entity.image, iv);
            }
            line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_type_name;
        LinearLayout ll_entries;
    }
}
