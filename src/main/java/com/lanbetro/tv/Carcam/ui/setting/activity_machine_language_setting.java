/*
 * Lets the user choose the dashcam's voice language from two rows and sends the choice over the
 * TCP command service. initData reads the stored "language" preference to place the check image.
 * onResume and onPause bind and unbind the TCPService connection. onClick sends
 * CMD_SETFUNC_VOICE_LANGUAGE with 0 or 1 only while Constant.CarRecordContant.bConnected is true,
 * and a successful send moves the check image.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class activity_machine_language_setting extends BaseActivity implements View.OnClickListener {
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.container_standard)
    private RelativeLayout container_standard;
    @BindView(id = R.id.container_English)
    private RelativeLayout container_English;
    @BindView(id = R.id.tv_standard)
    private TextView tv_standard;
    @BindView(id = R.id.tv_english)
    private TextView tv_english;
    @BindView(id = R.id.en_img)
    private ImageView iv_english;
    @BindView(id = R.id.cn_img)
    private ImageView iv_chine;
    private Dialog dialog;
    /**
     * The two check images; setViewBlack keeps exactly one of them visible.
     */
    private List<ImageView> views;
    private SharedPreferences sp;
    private PreferencesUtil preferencesUtil;
    /**
     * Stored language code: null or "0" selects the standard row, "1" the English row.
     */
    private String selector;
    private String please_connect_machine;
    /**
     * Connection passed to bindService and unbindService; its getmTCPCommService() supplies the
     * sender used in onClick.
     */
    private TCPService TCPService;
    private final String TAG = "activity_machine_language_setting";
    private final String language = "language";
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_machine_setlanguage);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.machine_language));
        please_connect_machine = getString(R.string.please_connect_machine);
        EventBus.getDefault().register(this);
        container_standard.setOnClickListener(this);
        container_English.setOnClickListener(this);
        views=new ArrayList<ImageView>();
        views.add(iv_english);
        views.add(iv_chine);
        preferencesUtil=new PreferencesUtil(this);
        sp = preferencesUtil.getPreferences();
        selector = sp.getString(language, null);
        updateUI();
        TCPService = new TCPService();

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("setfunc_voice_language_reply")) {
            Log.e(TAG,""+event.getCommandreply());
            switch (event.getCommandreply()) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound on every resume and unbound on every pause, so the two calls stay paired;
        // unbinding a connection that is not bound throws IllegalArgumentException.
        bindService(new Intent(this, TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
    }
    @Override
    protected void onPause() {
        super.onPause();
        unbindService(TCPService);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A stored value other than null, "0" or "1" leaves image visibility as the layout defines it.
     */
    private void updateUI(){
        if (selector==null){
            setViewBlack(iv_chine);}
        else if (selector.equalsIgnoreCase("0")){
            setViewBlack(iv_chine);
        }else if (selector.equalsIgnoreCase("1")){
            setViewBlack(iv_english);
        }
    }

    /**
     * Matches by view id, so v should be one of the entries in views; passing iv_english makes it
     * VISIBLE and iv_chine GONE.
     */
    private void setViewBlack(ImageView v) {
        for (ImageView iv:views){
            if (iv.getId()==v.getId()){
                iv.setVisibility(View.VISIBLE);
            }else{
                iv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean param;
        // 28941: voice language command, 0 = Chinese, 1 = English
        switch (v.getId()) {

            case R.id.container_standard:
                // Without a device connection an error dialog is shown and nothing is sent; the
                // break leaves the switch.
                if (!Constant.CarRecordContant.bConnected) {
                    dialog = new ErrorDialog(this, please_connect_machine);
                    dialog.show();
                    break;
                }
                // Only a true result moves the check image; this method does not write the
                // "language" preference, so the next initData reads whatever value was stored
                // before.
                param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_LANGUAGE, 0);
                if (param){
                    Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
                    setViewBlack(iv_chine);
                }else{
                    Toast.makeText(this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.container_English:
                if (!Constant.CarRecordContant.bConnected) {
                    dialog = new ErrorDialog(this, please_connect_machine);
                    dialog.show();
                    break;
                }
                // Same flow as the standard row, sending 1.
                param= TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_LANGUAGE, 1);
                if (param){
                    Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
                    setViewBlack(iv_english);
                }else{
                    Toast.makeText(this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

}
