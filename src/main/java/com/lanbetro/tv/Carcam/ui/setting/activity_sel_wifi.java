/*
 * Sends a Wi-Fi network name and password to the recorder through the bound TCPCommService and
 * shows the recorder's answer. initData binds the service through the TCPService connection and
 * registers for EventBus, and onDestroy undoes both. A tap on send checks the name, clears the
 * result line and calls SendWifiStaConfigToCarcam. The reply comes later as a BusEvent with text
 * "setfunc_wifi_sta_cfg_reply", and its commandreply of 0, 1 or 2 picks the fail, success or
 * not-supported message.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import de.greenrobot.event.EventBus;

/**
 * 配置记录仪的Wi-Fi STA（记录仪要连接的网络）：名称和密码发给记录仪（CMD_WIFI_STA_CFG），显示其回复。
 */
public class activity_sel_wifi extends BaseActivity {
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.wifiNameEdt)
    private EditText wifiNameEdt;
    @BindView(id = R.id.wifiPwdEdt)
    private EditText wifiPwdEdt;
    @BindView(id = R.id.sendBtn, click = true)
    private Button sendBtn;
    @BindView(id = R.id.resultTv)
    private TextView resultTv;
    /**
     * The field carries the same name as its class. It is the ServiceConnection passed to
     * bindService, and a null getmTCPCommService from it is treated as not connected.
     */
    private TCPService TCPService;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_sel_wifi);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.special_setting));
        TCPService = new TCPService();
        // Binding a service completes asynchronously, so a tap right after the screen opens may
        // still find no service and show the connect-the-recorder message.
        bindService(new Intent(this, TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbindService(TCPService);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.sendBtn:
                // The name is trimmed and must not be empty; the password is sent as typed,
                // untrimmed, and may be empty.
                String ssid = wifiNameEdt.getText().toString().trim();
                if (StringUtil.isEmpty(ssid)) {
                    ToastUtil.getShortToastByString(this, "请输入Wi-Fi名称");
                    return;
                }
                resultTv.setText("");
                // A missing service and a false return from the send both show the same
                // please-connect message. When the send succeeds, the line stays empty until the
                // reply event arrives.
                if (TCPService.getmTCPCommService() == null
                        || !TCPService.getmTCPCommService().SendWifiStaConfigToCarcam(ssid, wifiPwdEdt.getText().toString())) {
                    resultTv.setText(getString(R.string.please_connect_machine));
                }
                break;
        }
    }

    public void onEventMainThread(BusEvent event) {
        try {
            if (event.getText().equals("setfunc_wifi_sta_cfg_reply")) {
                Log.e(TAG, event.getCommandreply() + "sta_cfg");
                // Any reply code other than 0, 1 or 2 leaves the line empty. A null text or any
                // other exception in this handler is logged, not thrown.
                switch (event.getCommandreply()) {
                    case 0:
                        resultTv.setText(getString(R.string.set_fail));
                        break;
                    case 1:
                        resultTv.setText(getString(R.string.set_success));
                        break;
                    case 2:
                        resultTv.setText(getString(R.string.set_nothisfunc));
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
