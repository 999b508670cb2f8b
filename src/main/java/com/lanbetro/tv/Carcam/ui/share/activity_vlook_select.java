/*
 * Lists the share categories, first from the cached reply and then from a fresh GetShareType
 * request that rewrites the cache. Tapping a category posts that SquareType on the default
 * EventBus and finishes the screen. Cached and fetched JSON both go through showTypes, which
 * replaces the shared types list that TypeAdapter and the click handler read. showEmpty then shows
 * or hides the empty text by that list's size.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTypeResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * ShareActivity's "more" categories: the share categories from the cloud (GetShareType, cached
 * under the same key the square uses, so they show offline too); a tap posts the chosen SquareType
 * and closes.
 */
public class activity_vlook_select extends BaseActivity {

    /** Preference key of the cached GetShareType reply (shared with activity_new_youji). */
    private static final String GetShareType = "GetShareType";

    @BindView(id = R.id.lv_vlook)
    private ListView lv_vlook;
    @BindView(id = R.id.tv_vlook_empty)
    private TextView tv_vlook_empty;
    @BindView(id = R.id.pb_vlook)
    private ProgressBar pb_vlook;

    /**
     * Backs both TypeAdapter and the click handler, and only showTypes replaces its contents, so a
     * row's position always indexes the item it shows.
     */
    private final List<SquareType> types = new ArrayList<>();
    private TypeAdapter adapter;
    private PreferencesUtil preferencesUtil;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vlook_select);
    }

    @Override
    public void initData() {
        super.initData();
        preferencesUtil = new PreferencesUtil(this);
        adapter = new TypeAdapter();
        lv_vlook.setAdapter(adapter);
        lv_vlook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes types directly, since getView draws the same index, and the
                // event carries the SquareType object itself.
                SquareType type = types.get(position);
                Log.e(TAG, "选择标签 : " + type.id + " " + type.name);
                EventBus.getDefault().post(type);
                finish();
            }
        });
        // The cache is shown before the network check, so a list stored on an earlier visit still
        // appears offline.
        String cache = preferencesUtil.getString(GetShareType, null);
        if (cache != null) {
            showTypes(cache);
        }
        // Offline, no request is made and the toast fires only when nothing was cached; showEmpty
        // still runs, so an empty cache shows the empty text.
        if (!NetUtil.hasNetEx(this)) {
            if (cache == null) {
                Toast.makeText(this, R.string.you_not_have_internet, Toast.LENGTH_SHORT).show();
            }
            showEmpty();
            return;
        }
        pb_vlook.setVisibility(View.VISIBLE);
        ApiUtils.GetShareType(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                pb_vlook.setVisibility(View.GONE);
                // A null reply skips both caching and parsing, and showEmpty then reflects
                // whatever the cache put into types.
                if (responseInfo != null && responseInfo.result != null) {
                    // The raw JSON is stored before it is parsed, so an unparsable reply still
                    // replaces the cache, while showTypes logs the error and leaves the list as it
                    // was.
                    preferencesUtil.setString(GetShareType, responseInfo.result);
                    showTypes(responseInfo.result);
                }
                showEmpty();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "获取分享标签失败 : " + s);
                pb_vlook.setVisibility(View.GONE);
                showEmpty();
            }
        });
    }

    private void showTypes(String json) {
        try {
            ShareTypeResult result = JSON.parseObject(json, ShareTypeResult.class);
            // A reply without a data array keeps the current list, for example the cached one,
            // instead of clearing it.
            if (result != null && result.getData() != null) {
                types.clear();
                types.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "标签解析失败 : " + e.toString());
        }
    }

    private void showEmpty() {
        tv_vlook_empty.setVisibility(types.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused as the TextView itself, so the root of item_vlook_type must be
            // a TextView or the cast fails.
            TextView tv = (TextView) (convertView != null ? convertView
                    : View.inflate(activity_vlook_select.this, R.layout.item_vlook_type, null));
            tv.setText("#" + types.get(position).name + "#");
            return tv;
        }
    }
}
