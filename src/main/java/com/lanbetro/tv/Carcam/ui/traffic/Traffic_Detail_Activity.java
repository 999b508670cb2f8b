/*
 * Shows one of the user's submitted reports, handed over whole as a serialized Traffic in the
 * intent, with no network request. The type code is turned into a name from a JSON string cached
 * in preferences, the state code picks the badge's text, colour and border, and each picture URL
 * in the comma list becomes a new ImageView. A missing extra closes the page at once.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficTypeResult;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 举报详情：我的举报中的一条（extra "obj"，Traffic）：车牌、违章类型、地点、时间、受理状态和截图。
 * 违章类型的名称取自缓存的类型列表（pref "trafficType"），没有时显示类型编号。
 */
public class Traffic_Detail_Activity extends BaseActivity {

    @BindView(id = R.id.titleTv)
    TextView title;
    @BindView(id = R.id.shenhe)
    TextView shenhe;
    @BindView(id = R.id.chepai)
    TextView chepai;
    @BindView(id = R.id.cartype)
    TextView cartype;
    @BindView(id = R.id.gpstv)
    TextView gpstv;
    @BindView(id = R.id.timetv)
    TextView timetv;
    @BindView(id = R.id.sendTime)
    TextView sendTime;
    @BindView(id = R.id.imgsLy)
    LinearLayout imgsLy;

    @Override
    public void setRootView() {
        setContentView(R.layout.traffic_detail_activity);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText("举报详情");
        // Without the extra there is nothing to show, so the page closes before any view is
        // filled.
        Traffic bean = (Traffic) getIntent().getSerializableExtra("obj");
        if (bean == null) {
            finish();
            return;
        }
        chepai.setText(bean.cnum);
        // The raw type code is shown first and stays when the cache is missing, cannot be parsed
        // into the map, or has no entry for this code.
        cartype.setText(bean.ctype);
        String resultStr = new PreferencesUtil(this).getString("trafficType", null);
        if (resultStr != null) {
            // The cached string is parsed again on every open; the traf map goes from type code to
            // type name.
            TrafficTypeResult trafficTypeResult = JSON.parseObject(resultStr, TrafficTypeResult.class);
            if (trafficTypeResult != null && trafficTypeResult.data != null && trafficTypeResult.data.traf != null
                    && trafficTypeResult.data.traf.get(bean.ctype) != null) {
                cartype.setText(trafficTypeResult.data.traf.get(bean.ctype));
            }
        }
        // An empty or missing place shows the placeholder text instead of a blank line.
        gpstv.setText(StringUtil.isEmpty(bean.cadd) ? "无" : bean.cadd);
        timetv.setText(bean.ctime);
        sendTime.setText(bean.addtime);

        // State codes "0", "1" and "2" each get their own text, colour and border drawable.
        if ("0".equals(bean.state)) {
            shenhe.setText("审核中");
            shenhe.setTextColor(getResources().getColor(R.color.shenhezhong));
            shenhe.setBackgroundResource(R.drawable.yel_border);
        } else if ("1".equals(bean.state)) {
            shenhe.setText("已受理");
            shenhe.setTextColor(getResources().getColor(R.color.yishouli));
            shenhe.setBackgroundResource(R.drawable.blue_border);
        } else if ("2".equals(bean.state)) {
            shenhe.setText("未通过");
            shenhe.setTextColor(getResources().getColor(R.color.red));
            shenhe.setBackgroundResource(R.drawable.red_border);
        } else {
            // Any other state, null included, hides the badge rather than showing a wrong one.
            shenhe.setVisibility(View.GONE);
        }

        // cimg 为逗号分隔的截图地址
        if (!StringUtil.isEmpty(bean.cimg) && !bean.cimg.contains("[")) {
            // Empty pieces are skipped: "a.jpg,,b.jpg" splits into three parts and gives two
            // images.
            for (String url : bean.cimg.split(",")) {
                if (StringUtil.isEmpty(url)) {
                    continue;
                }
                ImageView img = new ImageView(this);
                // Each picture fills the width at 200 dp high with an 8 dp gap above it, cropped
                // to fit.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(this, 200));
                lp.topMargin = DensityUtil.dip2px(this, 8);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setTag(url);
                imgsLy.addView(img, lp);
                // The no-cache option makes every open fetch the pictures again.
                ImageLoader.getInstance().displayImage(url, img, ImageOptionUtils.getNoCacheOption(R.drawable.defalut_load));
            }
        }
    }
}
