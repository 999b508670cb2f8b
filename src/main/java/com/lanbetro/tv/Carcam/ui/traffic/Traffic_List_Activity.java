/*
 * Shows the traffic reports fetched with the stored token in a pull-to-refresh list, paged 15
 * items at a time. loadData resets to the first page and also refreshes the map of type ids to
 * names. It reads that map first from the cached "trafficType" JSON and then from the server.
 * loadPageData appends the next page when the user pulls up, and both methods share the field
 * page: a full page of 15 moves it forward and enables pull-up, while a shorter page disables it.
 * Each request outcome posts message 0 to handler so the list's indicators stop. Tapping a row
 * opens Traffic_Detail_Activity with that Traffic.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.traffic.adapter.TrafficListAdapter;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficResult;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficTypeResult;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Traffic_List_Activity extends BaseActivity {

    @BindView(id = R.id.titleTv)
    TextView title;


    /**
     * Renders the reports; it gets the current list through setAlermVedioList and the id-to-name
     * map through setTraf.
     */
    TrafficListAdapter adapter;

    /**
     * Click lookups read this list; loadData replaces it with the first page and loadPageData
     * appends to it, and each then hands traffics or the same list to the adapter.
     */
    List<Traffic> traffics = new ArrayList<>();
    /**
     * Type id to display name, taken from data.traf and passed to the adapter each time it
     * changes.
     */
    public Map<String, String> traf;

    @BindView(id = R.id.listview)
    XListView listview;
    //记录分页数据
    private int page = 1;
    /**
     * Supplies the "token" for list requests and holds the raw type JSON under the key
     * "trafficType".
     */
    private PreferencesUtil preferencesUtil;

    @Override
    public void setRootView() {
        setContentView(R.layout.traffic_list_activity);
    }

    @Override
    public void initData() {
        super.initData();

        title.setText("我的举报");
        preferencesUtil = new PreferencesUtil(this);
        adapter = new TrafficListAdapter(Traffic_List_Activity.this, traffics, 0);
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);   //true：可以下拉刷新,false：不可以下拉刷新
        listview.setPullLoadEnable(false);    // true：可上拉加载,false：不可以上拉加载

        // Pull-down restarts from page 1; pull-up asks for whatever page the last full response
        // advanced to.
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadPageData(page);
            }
        });


        // The first load starts here, so the list stays empty until a response arrives.
        loadData();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Traffic_List_Activity.this, Traffic_Detail_Activity.class);
                // The code treats list positions as one ahead of traffics: a tap at position 1
                // opens traffics.get(0).
                intent.putExtra("obj", traffics.get(position - 1));
                showActivity(Traffic_List_Activity.this, intent);
            }


        });
    }


    /**
     * Refreshes both the type-name map and the first page. The cached type JSON is applied at once
     * so rows can show names before the network answers. The two requests are then issued one
     * after the other without waiting on each other.
     */
    public void loadData() {

        String resultStr = preferencesUtil.getString("trafficType", null);
        if (resultStr != null) {
            // A missing cache entry or a null data block leaves traf and the adapter unchanged.
            TrafficTypeResult trafficTypeResult = JSON.parseObject(resultStr, TrafficTypeResult.class);
            if (trafficTypeResult != null && trafficTypeResult.data != null) {

                traf = trafficTypeResult.data.traf;
                adapter.setTraf(traf);
            }
        }

        // Fetches the current type list; the empty onFailure keeps whatever the cache provided.
        ApiUtils.getTrafficType(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("zwh", "" + responseInfo.result);
                String json = responseInfo.result;

                // Only a reply that parses is cached, so the next read gets a type list.
                if (json != null) {
                    TrafficTypeResult trafficTypeResult;
                    try {
                        trafficTypeResult = JSON.parseObject(json, TrafficTypeResult.class);
                    } catch (JSONException e) {
                        // A malformed reply returns before the cache write, so the cache keeps its
                        // previous content.
                        return;
                    }
                    preferencesUtil.setString("trafficType", json);
                    if (trafficTypeResult != null && trafficTypeResult.data != null) {

                        traf = trafficTypeResult.data.traf;
                        adapter.setTraf(traf);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });


        String token = preferencesUtil.getString("token", "");
        // Resets paging. The request below always asks for page 1, and its success path moves page
        // to 2 only when 15 items come back.
        page = 1;
        ApiUtils.getTrafficListex(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {


                if (responseInfo != null && responseInfo.result != null) {
                    Log.d("zwh", "获取成功：" + responseInfo.result);
                    // A reply that is no JSON (a Wi-Fi login page, say) counts as no list.
                    TrafficResult state = null;
                    try {
                        state = JSON.parseObject(responseInfo.result, TrafficResult.class);
                    } catch (JSONException e) {
                    }
                    if (state != null && state.data != null) {


                        if (state.data.size() < 15) {//判断已经是所有列表了
                            listview.setPullLoadEnable(false);   //不可上拉加载更多
                        }
                        // 15 items count as a full page. It moves page to 2 and enables pull-up;
                        // fewer turn pull-up off.
                        if (state.data.size() >= 15) {
                            page++;
                            listview.setPullLoadEnable(true); //可上拉加载更多
                        }


                        // Replaces rather than appends, dropping earlier pages; traffics now
                        // refers to state.data, so later loadPageData appends extend this list.
                        traffics = state.data;
                        adapter.setAlermVedioList(state.data);
                        adapter.notifyDataSetChanged();


                    } else if (state != null) {//失败
                        // The reply parsed but carried no data, so the server's msg is shown; an
                        // unparseable reply shows nothing.
                        Toast.makeText(Traffic_List_Activity.this, state.msg, Toast.LENGTH_SHORT).show();
                    }
                    // Sent on every path so the pull-down indicator stops whether or not data
                    // arrived.
                    handler.sendEmptyMessage(0);
                } else {
                    //获取列表失败
                    handler.sendEmptyMessage(0);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(0);
            }
        }, token, 1);
    }

    /**
     * The parameter shadows the field page: the parameter is the page number sent, and the field
     * is what advances.
     */
    public void loadPageData(int page){
        String token = preferencesUtil.getString("token", "");
        ApiUtils.getTrafficListex(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {


                if (responseInfo != null && responseInfo.result != null) {
                    Log.d("zwh", "获取成功：" + responseInfo.result);
                    // A reply that is no JSON (a Wi-Fi login page, say) counts as no list.
                    TrafficResult state = null;
                    try {
                        state = JSON.parseObject(responseInfo.result, TrafficResult.class);
                    } catch (JSONException e) {
                    }
                    if (state != null && state.data != null) {


                        // Example: with page 2 requested and 15 items returned, the field becomes
                        // 3 for the next pull; 7 items turn pull-up off and leave it at 2.
                        if (state.data.size() < 15 || state.data.size()==0) {
                            listview.setPullLoadEnable(false);   //不可上拉加载更多
                        } else {
                            Traffic_List_Activity.this.page++;
                        }


                        // Appends to the current list so earlier pages stay visible and row
                        // positions keep matching traffics.
                        traffics.addAll(state.data);
                        adapter.setAlermVedioList(traffics);
                        adapter.notifyDataSetChanged();


                    } else if (state != null) {//失败
                        Toast.makeText(Traffic_List_Activity.this, state.msg, Toast.LENGTH_SHORT).show();
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    //获取列表失败
                    handler.sendEmptyMessage(0);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(0);
            }
        }, token, page);
    }

    /**
     * With no explicit looper, this handler binds to the thread that constructs the activity; only
     * what 0 is used, to stop both the refresh and load-more indicators.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //结束刷新
                    listview.stopRefresh();
                    listview.stopLoadMore();
                    break;
                default:
                    break;
            }
        }
    };
}
