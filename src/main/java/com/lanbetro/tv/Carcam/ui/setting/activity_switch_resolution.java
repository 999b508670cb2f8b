/*
 * Lists the camera's supported recording modes and lets the user pick one. getList fetches the
 * mode list over HTTP, and the callback hands the JSON to the main-thread handler. The handler
 * parses it, marks the mode stored under "recordmode" as switched on, and installs the list in the
 * adapter. A row tap sends the chosen id to the camera over the bound TCP service and highlights
 * it at once. The camera's reply then arrives as a bus event, and on failure the highlight goes
 * back to the stored mode; the geting flag blocks new taps while a reply is awaited.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.setting.adapter.ResolutionSwiAdapter;
import com.lanbetro.tv.Carcam.ui.setting.entity.ResolutionResult;
import com.lanbetro.tv.Carcam.ui.setting.entity.SwitchResolution;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 车镜分辨率切换
 */
public class activity_switch_resolution extends Activity implements View.OnClickListener, XListView.IXListViewListener {
    private final String TAG = "activity_resolution";
    private TextView title;
    private PreferencesUtil preferencesUtil;
    private XListView listView;
    private ResolutionSwiAdapter swiAdapter;
    private TCPService TCPService;
    /**
     * Set to the id sent by the most recent successful setResolutionLevel call.
     */
    private int temp_level = 0;
    private String please_connect_machine;
    private Dialog dialog;
    /**
     * Starts empty and is replaced wholesale by the handler; the click listener and updateUI index
     * this same list, so they always see the list the handler last installed.
     */
    private List<SwitchResolution> data = new ArrayList<SwitchResolution>();
    /**
     * 切换显示
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    if (json != null) {
                        ResolutionResult result = JSON.parseObject(json, ResolutionResult.class);
                        if (result != null) {
                            // A missing or empty mode list leaves the previous data and switch
                            // states untouched.
                            if (result.recordmodesupportlist != null && result.recordmodesupportlist.size() > 0) {
                                data = result.recordmodesupportlist;
                                // The default "-1" matches no mode id, so when nothing is stored
                                // every row is shown switched off.
                                String res_mode = preferencesUtil.getString("recordmode", "-1");
                                Log.d("zwh", "分辨率切换" + res_mode);
                                for (SwitchResolution d : data) {
                                    // Ids are compared as strings: with "recordmode" stored as
                                    // "2", only the entry whose int id is 2 gives "2" and is
                                    // switched on.
                                    if (("" + d.id).equals(res_mode)) {
                                        d.switchOn = true;
                                    } else {
                                        d.switchOn = false;
                                    }
                                }
                                swiAdapter.setData(data);
                            }
                        }
                        // The adapter is re-attached even when the JSON yields no usable list, but
                        // only when the message carried a non-null string.
                        listView.setAdapter(swiAdapter);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolution_switch);
        TCPService = new TCPService();
        title = findViewById(R.id.titleTv);
        title.setText(getString(R.string.machine_Resolution_command_s));
        swiAdapter = new ResolutionSwiAdapter(this, data);

        listView = findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(swiAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one mode change may be in flight; taps are ignored until the reply event or
                // a send failure clears geting.
                if (geting == false){
                    // The click position is one ahead of the data index, so tapping position 1
                    // selects data.get(0).
                    SwitchResolution d = data.get(position-1);
                    Log.d("zwh", "设置项=" +d.width + "x" + d.height + "@" + d.framerate + "fps" + (d.bitrate/1000) + "Mbps");
                    geting = true;
                    setResolutionLevel(d.id);
                }
            }
        });
        preferencesUtil = new PreferencesUtil(this);
        please_connect_machine = getResources().getString(R.string.please_connect_machine);
        EventBus.getDefault().register(this);// 注册通知
        /**绑定TCP连接通知*/
        GobindService();
        getList();
    }


    /**
     * 服务器请求
     */
    public void getList() {
        // A failed request is only logged, leaving the current list and the pull-refresh state as
        // they are.
        ApiUtils.getResolutionList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null) {
                    if (responseInfo.result != null) {
                        Log.d("zwh", "请求成功：" + responseInfo.result);
                        String json = responseInfo.result;
                        Message msg = new Message();
                        msg.obj = json;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("zwh", "请求失败：" + msg);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(TCPService);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    /**
     * 启动TCP服务
     */
    private void GobindService() {
        bindService(new Intent(this, TCPCommService.class), TCPService,
                BIND_AUTO_CREATE);
    }

    /**
     * 车镜本地分辨率切换通知
     */
    public void onEventMainThread(BusEvent event) {
        try {
            // Only the record-mode reply is handled here; any exception, such as an unparseable
            // stored mode, is logged and swallowed.
            if (event.getText().equals("setfunc_record_mode_cfg_reply")) {
                Log.e(TAG, "" + event.getCommandreply());
                if (event.getCommandreply() == 0) {//失败
                    geting = false;
                    ToastUtil.getShortToast(this, R.string.set_fail);
                    String res_mode = preferencesUtil.getString("recordmode", "-1");
                    // Rolls the optimistic highlight back to the stored mode; with the default
                    // "-1" no row stays switched on.
                    reFreshUI(Integer.parseInt(res_mode));
                } else if (event.getCommandreply() == 1) {//成功

                    geting = false;
                    // On success the highlight set when the command was sent is kept, and nothing
                    // is written to preferences here.
                    ToastUtil.getShortToast(this, R.string.set_success);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    private void reFreshUI(int level) {
        updateUI(level);
    }

    /**
     * Switches on exactly the rows whose id equals level and off all others, then redraws; a level
     * matching no row leaves every row off.
     */
    private void updateUI(int level) {
        for (SwitchResolution d : data) {
            if (("" + d.id).equals("" + level)) {
                d.switchOn = true;
            } else {
                d.switchOn = false;
            }
        }
        swiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Shows the connect-to-camera error when the camera is not connected and does nothing
        // else.
        if (!Constant.CarRecordContant.bConnected) {
            dialog = new ErrorDialog(this, please_connect_machine);
            dialog.show();
            return;
        }
    }

    boolean geting = false;

    /**
     * Sends the mode id to the camera. A successful send highlights the new mode before the camera
     * confirms it, and a failed send shows the connect error.
     */
    private void setResolutionLevel(int level) {
        if (TCPService.getmTCPCommService() != null) {
            boolean result = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_RECORD_MODE_CFG, level);
            if (result) {
                geting = true;
                temp_level = level;
                reFreshUI(level);
            } else {
                geting = false;
                dialog = new ErrorDialog(this, please_connect_machine);
                dialog.show();
            }
        } else {
            // With the TCP service not yet bound, the tap is dropped silently but further taps are
            // allowed again.
            geting = false;
        }
    }
    @Override
    public void onRefresh() {
        getList();
    }

    @Override
    public void onLoadMore() {

    }
}
