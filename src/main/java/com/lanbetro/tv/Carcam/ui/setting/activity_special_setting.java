/*
 * Offers two special settings: opening the Wi-Fi selection screen, and asking the carcam to switch
 * to station Wi-Fi mode through the bound TCPCommService. initData binds the service and registers
 * with EventBus. The device's reply to the switch command comes back as a
 * "setfunc_wifi_switch_sta_reply" BusEvent and is shown as a success or failure toast. onDestroy
 * undoes both registrations.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;

import de.greenrobot.event.EventBus;

public class activity_special_setting extends BaseActivity {
    private TCPService TCPService;
    @BindView(id = R.id.setWifiBtn)
    RelativeLayout setWifiBtn;
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.switchBtn)
    Button switchBtn;
    private String please_connect_machine;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_special_setting);
    }

    @Override
    public void initData() {
        super.initData();
        please_connect_machine = getResources().getString(R.string.please_connect_machine);
        // Created before GobindService because this same object is the ServiceConnection passed to
        // bindService and later to unbindService.
        TCPService = new TCPService();
        GobindService();
        EventBus.getDefault().register(this);
        titleTv.setText(getResources().getString(R.string.special_setting));
        setWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(activity_special_setting.this, activity_sel_wifi.class);
            }
        });
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWifiStaSwitch();
            }
        });
    }

    private void GobindService() {
        Intent intent = new Intent(this, TCPCommService.class);
        bindService(intent, TCPService, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Not wrapped in a try, unlike activity_sound_recording, so this call relies on initData
        // having bound the service.
        unbindService(TCPService);
    }

    private void setWifiStaSwitch() {
        // A toast appears only when the service is present and the send returns false; when there
        // is no service yet, the tap shows nothing.
        if (TCPService.getmTCPCommService() != null && !TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_WIFI_SWITCH_STA)) {
            Toast.makeText(activity_special_setting.this, please_connect_machine, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exceptions, such as one from a null event text, are caught and logged so that a bad event
     * does not crash the main thread.
     */
    public void onEventMainThread(BusEvent event) {
        try {
            if (event.getText().equals("setfunc_wifi_switch_sta_reply")) {

                Log.e(TAG, event.getCommandreply() + "sta_swtich");
                // Reply 0 shows failure and 1 success, each through both ToastUtil and a direct
                // Toast; other codes show nothing.
                if (event.getCommandreply() == 0) {
                    ToastUtil.getShortToast(this, R.string.set_fail);
                    Toast.makeText(activity_special_setting.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                } else if (event.getCommandreply() == 1) {
                    ToastUtil.getShortToast(this, R.string.set_success);
                    Toast.makeText(activity_special_setting.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
