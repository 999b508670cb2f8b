/*
 * Binds a list of Traffic reports to list rows, keeping each row's child views in a holder stored
 * as the row's tag so recycled rows skip the lookups. getView fills in time, car type, address,
 * plate, a badge for the review state, the first image and the poster. The type value decides
 * whether the poster's avatar and name come from stored preferences or from the report, and the
 * optional traf map turns type codes into labels. setAlermVedioList, setType and setTraf only
 * replace state, and rows change when the list view binds them again. Each row's share button
 * opens a ShareDialog with that report's shareurl.
 */
package com.lanbetro.tv.Carcam.ui.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;
import com.lanbetro.tv.Carcam.ui.view.dialog.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TrafficListAdapter extends BaseAdapter {
    private final String TAG = "MergaAdapter";
    private List<Traffic> traffics = new ArrayList<>();
    private Context context;
    private HashSet<Integer> VedioSelectItemSet = new HashSet<Integer>();
    private PreferencesUtil pre;
    /**
     * Maps a report's ctype code to the label shown for it; when this is null or empty, the raw
     * code is displayed instead.
     */
    private Map<String, String> traf;
    private String userhead;
    /**
     * Chooses where each row's avatar and name come from in getView; only 0 is handled specially,
     * and every other value reads them from the report.
     */
    private int type = 0;

    /**
     * Preferences and the stored avatar are read only when type is 0 (here or on a later
     * setType(0)), because only that branch of getView uses them.
     */
    public TrafficListAdapter(Context context, List<Traffic> traffics, int type) {
        this.traffics = traffics;
        this.context = context;
        this.type = type;
        if (type == 0) {
            pre = new PreferencesUtil(context);
            userhead = pre.getString("userhead",
                    null);
        }
    }

    /**
     * Switching to 0 rereads the stored avatar, so a change made since construction is picked up;
     * other values keep the old pre and userhead, which getView then does not use.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 0) {
            pre = new PreferencesUtil(context);
            userhead = pre.getString("userhead",
                    null);
        }
    }

    public void setTraf(Map<String, String> traf) {
        this.traf = traf;
    }


    /**
     * Replaces the backing list by reference; the list view keeps its old rows until
     * notifyDataSetChanged is called, and this method does not call it.
     */
    public void setAlermVedioList(List<Traffic> traffics) {
        this.traffics = traffics;
    }


    @Override
    public int getCount() {
        return traffics.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed: every position yields null here and 0 from getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlermViewHolderVedio alermViewHolder;
        // A new row is inflated and its child views looked up once; a recycled row gets them back
        // from the holder kept in its tag.
        if (convertView == null) {
            // With no parent passed, the layout params of the layout's root view are not applied.
            convertView = View.inflate(context,
                    R.layout.traffic_list_itemex, null);
            alermViewHolder = new AlermViewHolderVedio();
            alermViewHolder.timetv = convertView
                    .findViewById(R.id.timetv);
            alermViewHolder.cartype = convertView
                    .findViewById(R.id.cartype);
            alermViewHolder.gpstv = convertView
                    .findViewById(R.id.gpstv);
            alermViewHolder.img = convertView
                    .findViewById(R.id.img);
            alermViewHolder.shenhe = convertView.findViewById(R.id.shenhe);
            alermViewHolder.shenheIcon = convertView.findViewById(R.id.shenheIcon);
            alermViewHolder.zanLy2 = convertView.findViewById(R.id.zanLy2);
            // Hidden only when the row is created and never shown again in getView, so it stays
            // hidden on recycled rows too.
            alermViewHolder.zanLy2.setVisibility(View.GONE);
            alermViewHolder.usericon = convertView.findViewById(R.id.usericon);
            alermViewHolder.nameTv = convertView.findViewById(R.id.nameTv);
            alermViewHolder.sendTime = convertView.findViewById(R.id.sendTime);
            alermViewHolder.zantv = convertView.findViewById(R.id.zantv);
            alermViewHolder.commenttv = convertView.findViewById(R.id.commenttv);

            alermViewHolder.play_icon = convertView.findViewById(R.id.play_icon);
            alermViewHolder.chepai = convertView.findViewById(R.id.chepai);
            alermViewHolder.zhuanBtn = convertView.findViewById(R.id.zhuanBtn);
            alermViewHolder.currentCity = convertView.findViewById(R.id.currentCity);
            convertView.setTag(alermViewHolder);
        } else {
            alermViewHolder = (AlermViewHolderVedio) convertView.getTag();
        }

        Traffic bean = traffics.get(position);
        alermViewHolder.timetv.setText(bean.ctime);
        alermViewHolder.sendTime.setText(bean.addtime);

        // With a non-empty map, a code missing from the map yields null rather than the code
        // itself.
        if (traf != null && traf.size() > 0) {
            alermViewHolder.cartype.setText(traf.get(bean.ctype));
        } else {
            alermViewHolder.cartype.setText(bean.ctype);
        }

        // An empty address shows the same placeholder in both address views.
        if (StringUtil.isEmpty(bean.cadd)) {
            alermViewHolder.gpstv.setText("无");
            alermViewHolder.currentCity.setText("无");
        } else {
            alermViewHolder.gpstv.setText(bean.cadd);
            alermViewHolder.currentCity.setText(bean.cadd);
        }

        alermViewHolder.chepai.setText(bean.cnum);

        // States "0", "1" and "2" each set their own text, color and border on the badge; any
        // other value changes nothing on it.
        if (bean.state.equals("0")) {
            alermViewHolder.shenhe.setText("审核中");

            alermViewHolder.shenhe.setVisibility(View.VISIBLE);
            alermViewHolder.shenhe.setTextColor(context.getResources().getColor(R.color.shenhezhong));
            alermViewHolder.shenhe.setBackgroundResource(R.drawable.yel_border);
        } else if (bean.state.equals("1")) {
            alermViewHolder.shenhe.setVisibility(View.VISIBLE);
            alermViewHolder.shenhe.setText("已受理");
            alermViewHolder.shenhe.setTextColor(context.getResources().getColor(R.color.yishouli));
            alermViewHolder.shenhe.setBackgroundResource(R.drawable.blue_border);
        } else if (bean.state.equals("2")) {
            alermViewHolder.shenhe.setVisibility(View.VISIBLE);
            alermViewHolder.shenhe.setText("未通过");
            alermViewHolder.shenhe.setTextColor(context.getResources().getColor(R.color.red));
            alermViewHolder.shenhe.setBackgroundResource(R.drawable.red_border);
        }

        // cimg holds comma-separated URLs, and only the first is shown: "a.jpg,b.jpg" loads a.jpg.
        // A value containing "[" is not loaded, and the row shows the placeholder.
        if (bean.cimg != null && !bean.cimg.contains("[")) {
            String imsgs[] = bean.cimg.split(",");

            if (imsgs != null && imsgs.length > 0)
                ImageLoader.getInstance().displayImage(imsgs[0], alermViewHolder.img, ImageOptionUtils.getNoCacheOption(R.drawable.defalut_load));
        } else {
            ImageLoader.getInstance().displayImage(null, alermViewHolder.img, ImageOptionUtils.getNoCacheOption(R.drawable.defalut_load));
        }

        // type 0 lists the current user's own reports, so avatar and name come from local preferences
        if (type == 0) {
            ImageLoader.getInstance().displayImage(userhead, alermViewHolder.usericon, ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
            alermViewHolder.nameTv.setText(pre.getUserName());
        } else {
            ImageLoader.getInstance().displayImage(bean.usericon, alermViewHolder.usericon, ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
            alermViewHolder.nameTv.setText(bean.username);
        }

        // A new listener is set on every bind and replaces the one left from the row's previous
        // position; it looks the item up again at click time, so it uses the list held then.
        alermViewHolder.zhuanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Traffic bean = traffics.get(position);
                ShareDialog dialog = new ShareDialog(context, bean.shareurl);
                dialog.show();
            }
        });


        return convertView;
    }

    /**
     * Caches a row's child views and stays in the row's tag for as long as the list view recycles
     * that row.
     */
    public class AlermViewHolderVedio {
        TextView gpstv, timetv, shenhe, zantv, commenttv, sendTime, nameTv, curAddress, chepai, cartype, currentCity;
        ImageView img, shenheIcon, usericon, play_icon, zhuanBtn;
        RelativeLayout zanLy2;
    }


}
