/*
 * Shows the personal-center menu, one row per entry of the personal_index string array, inflating
 * a new row on every getView call. The position picks the row's icon and which divider strip
 * shows. Row 1 also shows a verification label read from preferences.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

public class PersonAdapter extends BaseAdapter {
    private Context context;
    private String[] person_items;
    private PreferencesUtil preferencesUtil;
    public PersonAdapter(Context context) {
        this.context = context;
        // The row count follows this array, while getView styles only positions 0 to 4; any
        // further row gets its text and the verification label hidden.
        person_items = context.getResources().getStringArray(R.array.personal_index);
        preferencesUtil=new PreferencesUtil(context);
    }

    @Override
    public int getCount() {
        return person_items.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)  {
        // convertView is ignored, so each call builds a new row.
        View view = View.inflate(context, R.layout.item_new_person_index_,null);
        ImageView icon = view.findViewById(R.id.icon_person_index);
        ImageView rightArrw = view.findViewById(R.id.new_right_arrow);
        LinearLayout bottom = view.findViewById(R.id.fengge_bottom);
        LinearLayout top = view.findViewById(R.id.fengge_top);
        TextView tv = view.findViewById(R.id.tv_person_index);
        TextView tv_yanzheng = view.findViewById(R.id.tv_yanzheng);

        tv.setText(person_items[position]);
        // The label is hidden by default and shown only for row 1.
        tv_yanzheng.setVisibility(View.GONE);
        switch (position) {
            case 0:
                // Row 0 shows only the top divider, row 1 only the bottom one, and rows 2 to 4
                // neither.
                bottom.setVisibility(View.GONE);
                top.setVisibility(View.VISIBLE);
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.personal_1));
                rightArrw.setVisibility(View.VISIBLE);
                break;
            case 1:
                bottom.setVisibility(View.VISIBLE);
                top.setVisibility(View.GONE);
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.personal5));
                rightArrw.setVisibility(View.VISIBLE);
                tv_yanzheng.setVisibility(View.VISIBLE);
                // The key is the stored phone followed by "name"; any saved value shows "已保存" in
                // light gray, and none shows "未验证" in red.
                if (preferencesUtil.getString(preferencesUtil.getPhone()+"name",null)!=null){//证件验证
                        tv_yanzheng.setText("已保存");
                        tv_yanzheng.setTextColor(context.getResources().getColor(R.color.light_gray));
                }else{
                    tv_yanzheng.setText("未验证");
                    tv_yanzheng.setTextColor(context.getResources().getColor(R.color.red));
                }

                break;
            case 2:
                bottom.setVisibility(View.GONE);
                top.setVisibility(View.GONE);
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.personal2));
                rightArrw.setVisibility(View.VISIBLE);
                break;
            case 3:
                bottom.setVisibility(View.GONE);
                top.setVisibility(View.GONE);
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.personal4));
                rightArrw.setVisibility(View.VISIBLE);
                break;
                case 4:
                    bottom.setVisibility(View.GONE);
                    top.setVisibility(View.GONE);
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.personal3));
                    rightArrw.setVisibility(View.VISIBLE);
                    break;
        }
        return view;
    }
}
