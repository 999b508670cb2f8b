/*
 * Lets the user pick one violation type (type 1) or one car type (any other type) for a traffic
 * report, from lists fetched by getTrafficType. The incoming report's video, plate, images,
 * address and gps extras are held in fields and passed on unchanged. A row tap clears every
 * selection, marks that row and sets an activity result with its id and name. configBtn then
 * starts Traffic_UpLoad_Activity with all held values, but only once a violation type has been
 * chosen. The activity registers with EventBus in initData, unregisters in onDestroy, and finishes
 * when a matching BusEvent arrives.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficTypeResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Traffic_Type_Activity extends BaseActivity {

    @BindView(id = R.id.titleTv)
    TextView titleTv;

    @BindView(id = R.id.configBtn)
    Button configBtn;

    @BindView(id = R.id.listview)
    ListView listView;

    /**
     * Shows typeStrings; the response callback passes typeStrings back in, so both refer to the
     * same list.
     */
    public TypeAdapter adapter;

    /**
     * Rows built from the server map; index i here is list position i, which the click handler
     * relies on.
     */
    public List<TypenEntity> typeStrings = new ArrayList<>();

    /**
     * Chooses which map is listed and which result a tap produces; an intent without "type" yields
     * 0, which takes the car-type path.
     */
    public int type = 0;//1 traffic ;2: 车类型
    public PreferencesUtil preferencesUtil;
    /**
     * Not read from the intent; only a row tap in type-1 mode fills it, and configBtn refuses to
     * continue while it is empty.
     */
    public String trafficType = null;
    public String carType = null;
    /**
     * Car type as a display name; it is matched against map values, so a row can be preselected by
     * name as well as by id.
     */
    public String carTypeString = null;
    public String videourl = null;
    public String chepai;
    public String address;
    public String Gps;

    public String img1;
    public String img2;
    public String img3;


    @Override
    public void setRootView() {
        setContentView(R.layout.traffic_type_activity);
    }

    @Override
    public void initData() {
        super.initData();

        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil(this);

        // The activity itself handles this button in onClick.
        configBtn.setOnClickListener(this);

        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt("type");
            carType = getIntent().getExtras().getString("carType");
            carTypeString = getIntent().getExtras().getString("carTypeString");
            videourl = getIntent().getExtras().getString("videourl");
            chepai = getIntent().getExtras().getString("chepai");
            img1 = getIntent().getExtras().getString("img1");
            img2 = getIntent().getExtras().getString("img2");
            img3 = getIntent().getExtras().getString("img3");
            address = getIntent().getExtras().getString("address");
            Gps = getIntent().getExtras().getString("gps");

        }

        Log.d("zwh", "carType=" + carType + "------trafficType=" + trafficType + "--videourl=" + videourl + "--chepai" + chepai + "---img1=" + img1 + "----address=" + address);

        titleTv.setText("选择违章类型");

        adapter = new TypeAdapter(this, typeStrings);
        listView.setAdapter(adapter);
        // Offline: only a toast is shown; the list stays empty, and no cached type list is used
        // here.
        if (!NetUtil.hasNetEx(this)) {//如果当前没有网络
            String tip = getResources().getString(R.string.you_not_have_internet);
            Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();

        } else {

            //获取网络
            ApiUtils.getTrafficType(new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.d("zwh", "" + responseInfo.result);
                    String json = responseInfo.result;
                    if (json != null) {
                        Log.d("zwh", "json不null");
                        TrafficTypeResult trafficTypeResult = JSON.parseObject(json, TrafficTypeResult.class);
                        // The raw reply is cached under "trafficType", the same key
                        // Traffic_List_Activity reads for type names.
                        preferencesUtil.setString("trafficType", json);
                        if (trafficTypeResult != null && trafficTypeResult.data != null) {
                            // Type 1 lists data.traf, anything else data.car; each entry becomes
                            // one row with the key as typeId and the value as name.
                            if (type == 1) {
                                Map<String, String> traf = trafficTypeResult.data.traf;
                                TypenEntity entity;
                                Set<String> entrySet = traf.keySet();
                                for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
                                    String key = iterator.next().toString();//map的key值
                                    String value = traf.get(key);//map的value值
                                    System.out.println(key + "--" + value);
                                    entity = new TypenEntity();
                                    entity.name = value;
                                    entity.typeId = key;
                                    // Preselects the row whose id equals trafficType, which holds
                                    // a value only after a row tap.
                                    if (key.equals(trafficType)) {
                                        entity.isSel = true;
                                    }
                                    typeStrings.add(entity);
                                    // Called once per entry, so the list redraws as each row is
                                    // added; the list passed is the one the adapter already holds.
                                    adapter.setSquareEntities(typeStrings);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                Map<String, String> car = trafficTypeResult.data.car;
                                TypenEntity entity;
                                Set<String> entrySet = car.keySet();
                                for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
                                    String key = iterator.next().toString();//map的key值
                                    String value = car.get(key);//map的value值
                                    System.out.println(key + "--" + value);

                                    entity = new TypenEntity();
                                    entity.name = value;
                                    entity.typeId = key;
                                    if (key.equals(carType)) {
                                        entity.isSel = true;
                                    }
                                    // Either an id match on carType or a name match on
                                    // carTypeString marks the row.
                                    if (!StringUtil.isEmpty(carTypeString) && carTypeString.equals(value)) {
                                        entity.isSel = true;
                                    }

                                    typeStrings.add(entity);
                                    adapter.setSquareEntities(typeStrings);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }

                // A failed request adds no rows and shows no message.
                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting one leaves exactly one row selected after
                // each tap.
                for (TypenEntity typenEntity : typeStrings) {
                    typenEntity.isSel = false;
                }
                // position is used directly as the typeStrings index.
                typeStrings.get(position).isSel = true;
                adapter.notifyDataSetChanged();

                if (type == 1) {
                    Intent it = new Intent();
                    trafficType = typeStrings.get(position).typeId;
                    it.putExtra("trafficType", typeStrings.get(position).typeId);
                    it.putExtra("trafficName", typeStrings.get(position).name);
                    // setResult does not close the screen; the caller receives this Intent only
                    // when the activity finishes, and a later tap overwrites it.
                    setResult(RESULT_OK, it);//回调
                } else {
                    Intent it = new Intent();
                    // Stored so configBtn forwards the chosen car type to the upload screen.
                    carType = typeStrings.get(position).typeId;
                    it.putExtra("carType", typeStrings.get(position).typeId);
                    it.putExtra("carName", typeStrings.get(position).name);

                    setResult(RESULT_OK, it);//回调
                }
            }
        });
    }

    //接收消息事件
    public void onEventMainThread(BusEvent event) {

        // Closes this screen when an event with this text arrives; case is ignored in the
        // comparison.
        if (event.getText().equalsIgnoreCase("traffic_commit_ok_to_meishijie")) {

            finish();

        }
    }

    @Override
    public void back(View view) {

        finish();
    }

    @Override
    public void onClick(final View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.configBtn://发布
                // Only trafficType is required; carType and the other extras are forwarded even
                // when null.
                if (StringUtil.isEmpty(trafficType)) {
                    Toast.makeText(this, "请选择违章类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(Traffic_Type_Activity.this, Traffic_UpLoad_Activity.class);

                intent.putExtra("videourl", videourl);
                intent.putExtra("chepai", chepai);

                intent.putExtra("img1", img1);
                intent.putExtra("img2", img2);
                intent.putExtra("img3", img3);
                intent.putExtra("address", address);
                intent.putExtra("carType", carType);
                intent.putExtra("trafficType", trafficType);
                intent.putExtra("gps", Gps);
                Log.d("zwh", "carType=" + carType + "------trafficType=" + trafficType + "--videourl=" + videourl + "--chepai" + chepai + "---img1=" + img1 + "----address=" + address);
                // This screen stays open under the upload screen until the BusEvent above or back
                // closes it.
                startActivity(intent);
                break;
        }
    }

    /**
     * Binds rows by list position; the click handler reads typeStrings directly rather than
     * getItem or getItemId.
     */
    public class TypeAdapter extends BaseAdapter {

        private final String TAG = "TypeAdapter";
        private Context context;

        public List<TypenEntity> filterEntities;

        public TypeAdapter(Context context, List<TypenEntity> filterEntities) {
            this.filterEntities = filterEntities;
            this.context = context;
        }

        /**
         * Replaces the list reference; the caller must call notifyDataSetChanged afterwards for
         * the rows to update.
         */
        public void setSquareEntities(List<TypenEntity> squareEntities) {
            this.filterEntities = squareEntities;
        }

        @Override
        public int getCount() {
            // A null list shows no rows.
            return filterEntities == null ? 0 : filterEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates traffic_type only when no view is recycled, caching its two child views in
            // a ViewHolder tag that later binds reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.traffic_type, null);
                holder.name = convertView.findViewById(R.id.text);
                holder.icon = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TypenEntity bean = filterEntities.get(position);
            holder.name.setText(bean.name);
            // The icon is set on every bind because a recycled view may still show the previous
            // row's icon.
            if (bean.isSel) {
                holder.icon.setImageResource(R.drawable.illegal_singlebox_selected);
            } else {
                holder.icon.setImageResource(R.drawable.illegal_singlebox_unselected);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView name;
            ImageView icon;
        }
    }


    /**
     * One selectable row: name is shown, typeId is the map key returned to the caller, and isSel
     * picks the checkbox icon.
     */
    public class TypenEntity {
        public String name;
        public String typeId;
        public boolean isSel = false;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
