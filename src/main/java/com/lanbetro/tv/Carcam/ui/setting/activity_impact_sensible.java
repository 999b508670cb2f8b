/*
 * Lets the user pick the dashcam's impact sensitivity: high, medium, low or off. The firmware
 * version stored under "hv" decides which number table applies: old levels 6/7/8, or new levels
 * 8/12/14 plus 254 for off, which is offered only on new firmware. A tap sends the level over the
 * bound TCP command service and remembers it in temp_level. The device's reply arrives as an
 * EventBus event, and the check mark moves to temp_level on success or back to the stored
 * "gensor_level" on failure. The EventBus registration and service binding made in initData are
 * undone in onDestroy.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class activity_impact_sensible extends BaseActivity implements View.OnClickListener {
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.container_high)
    private RelativeLayout rl_high;
    @BindView(id = R.id.container_medium)
    private RelativeLayout rl_medium;
    @BindView(id = R.id.container_low)
    private RelativeLayout rl_low;
    @BindView(id = R.id.container_shutdown)
    private RelativeLayout rl_shut;
    @BindView(id = R.id.iv_high)
    private ImageView iv_high;
    @BindView(id = R.id.iv_medium)
    private ImageView iv_medium;
    @BindView(id = R.id.iv_low)
    private ImageView iv_low;
    @BindView(id = R.id.iv_shutdown)
    private ImageView iv_shutdown;
    @BindView(id = R.id.tv_high)
    private TextView tv_high;
    @BindView(id = R.id.tv_medium)
    private TextView tv_medium;
    @BindView(id = R.id.tv_low)
    private TextView tv_low;
    @BindView(id = R.id.tv_shutdown)
    private TextView tv_shut;
    private Dialog dialog;
    private String please_connect_machine;
    private String please_update_hv;
    private PreferencesUtil preferencesUtil;
    private final String TAG="activity_impact_sensible";
    private TCPService TCPService;
    /**
     * Chooses the level table for sending, for the startup mapping and for reFreshUI; set once by
     * compareHardVersion.
     */
    private boolean ifNewImapact=false;
    /**
     * The four check icons in high, medium, low, off order; changeSensible shows exactly one of
     * them.
     */
    private List<ImageView> views=new ArrayList<>();
    private final int level_high=6;
    private final int level_medium=7;
    private final int level_low=8;
    /**
     * The same number means different levels on the two tables: 8 is new-firmware high but
     * old-firmware low, so ifNewImapact must be set before any value is read.
     */
    private final int new_level_high=8;
    private final int new_level_medium=12;
    private final int new_level_low=14;
    private final int level_shutdown=254;
    /**
     * Level whose send succeeded and whose reply is awaited; it starts at 7 and is shown when the
     * device reports success.
     */
    private int temp_level=7;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_impact_sensible);
    }

    @Override
    public void initData() {
        super.initData();
        Resources res=getResources();
        title.setText(getString(R.string.sensible));
        please_connect_machine=res.getString(R.string.please_connect_machine);
        please_update_hv=res.getString(R.string.please_update_hv);
        EventBus.getDefault().register(this);
        // Mode 0 is MODE_PRIVATE; a missing "hv" value gives null, which compareHardVersion treats
        // as old firmware.
        final String hv_version = getSharedPreferences("zzService", 0).getString("hv", null);
        Log.e(TAG,"当前固件版本 : "+hv_version);
        // This must run before the stored level is mapped to an icon below, since the mapping
        // depends on the chosen table.
        compareHardVersion(hv_version);

        TCPService = new TCPService();
        // TCPService is the connection object for the binding; until the bind completes,
        // getmTCPCommService() returns null and taps send nothing.
        GobindService();

        preferencesUtil=new PreferencesUtil(this);

        rl_high.setOnClickListener(this);
        rl_medium.setOnClickListener(this);
        rl_low.setOnClickListener(this);
        rl_shut.setOnClickListener(this);

        views.add(iv_high);
        views.add(iv_medium);
        views.add(iv_low);
        views.add(iv_shutdown);

        //刷新ui
        String gsensor=preferencesUtil.getString("gensor_level", null);
        // The stored string is matched against the active table; a null or unknown value, such as
        // "254" on old firmware, selects medium.
        if(ifNewImapact) {
            if (gsensor != null) {
                if (gsensor.equals("8")) {
                    changeSensible(iv_high);
                } else if (gsensor.equals("12")) {
                    changeSensible(iv_medium);
                } else if (gsensor.equals("14")) {
                    changeSensible(iv_low);
                } else if (gsensor.equals("254")) {
                    changeSensible(iv_shutdown);
                } else {
                    changeSensible(iv_medium);
                }
            } else {
                changeSensible(iv_medium);
            }
        }else{
            if (gsensor!= null) {
                if (gsensor.equals("6")) {
                    changeSensible(iv_high);
                } else if (gsensor.equals("7")) {
                    changeSensible(iv_medium);
                } else if (gsensor.equals("8")) {
                    changeSensible(iv_low);
                } else {
                    changeSensible(iv_medium);
                }
            } else {
                changeSensible(iv_medium);
            }
        }

    }

    /**
     * For example, "15" gives the old table and "16" the new one; a value that is not a whole
     * number, such as "1.6", throws and falls through to the new table.
     */
    private void compareHardVersion(String hv_version){
        try{
            if(hv_version==null){
                ifNewImapact=false;
            }else  if(Integer.parseInt(hv_version)<16){
                Log.d(TAG,"是1.5之前老版本");
                ifNewImapact=false;
            }else{
                ifNewImapact=true;
                Log.d(TAG,"是1.5之后老版本");
            }
        }catch(Exception e){
            Log.e(TAG,e.toString());
            ifNewImapact=true;
        }
    }
    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so the toasts
     * and view changes here need no handler.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equals("setfunc_gsensor_level_reply")) {
            Log.e(TAG, "" + event.getCommandreply());
            // A reply of 0 means the device refused the level; the check mark returns to the last
            // stored level, or stays as it is when none is stored.
            if (event.getCommandreply() == 0) {
                ToastUtil.getShortToast(this, R.string.set_fail);
                String gsensor=preferencesUtil.getString("gensor_level", null);
                if (gsensor != null) {
                    reFreshUI( Integer.parseInt(gsensor));
                }
            } else if (event.getCommandreply() == 1) {
                ToastUtil.getShortToast(this, R.string.set_success);
                // On success the mark moves to the level just sent; values other than 0 and 1
                // change nothing.
                reFreshUI(temp_level);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // This undoes the binding and registration from initData; without it, the activity would
        // stay bound and keep receiving events after it closes.
        unbindService(TCPService);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void GobindService() {
        bindService(new Intent(this, TCPCommService.class), TCPService,
                BIND_AUTO_CREATE);
    }
    @Override
    public void onClick(View v) {
        // With no camera connection, a tap only shows an error dialog and sends nothing.
        if (!Constant.CarRecordContant.bConnected) {
            dialog = new ErrorDialog(this, please_connect_machine);
            dialog.show();
        } else {
            switch (v.getId()) {
                case R.id.container_high:
                    if(ifNewImapact) {
                        setGSensorLevel(new_level_high);
                    }else{
                        setGSensorLevel(level_high);
                    }
                    break;
                case R.id.container_medium:
                    if(ifNewImapact) {
                        setGSensorLevel(new_level_medium);
                    }else{
                        setGSensorLevel(level_medium);
                    }
                    break;
                case R.id.container_low:
                    if(ifNewImapact) {
                        setGSensorLevel(new_level_low);
                    }else{
                        setGSensorLevel(level_low);
                    }
                    break;
                case R.id.container_shutdown:
                    if(ifNewImapact) {
                        // Off (254) is sent only on new firmware; old firmware gets a dialog
                        // asking for an update.
                        CloseImpact(level_shutdown);
                    }else{
                        dialog = new ErrorDialog(this, please_update_hv);
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }

        }

    }

    private void CloseImpact(int level_shutdown) {
        // When the service is not bound yet, the tap is dropped with no toast.
        if(TCPService.getmTCPCommService()==null){
            return;
        }
        if(TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_GSENSOR_LEVEL, level_shutdown)){
            // temp_level changes only when the send call returns true, so a failed send leaves the
            // last pending value in place.
            temp_level=level_shutdown;
        }else{
            ToastUtil.getShortToast(this, R.string.set_fail);
        }
    }

    private void setGSensorLevel(int level){
        if(TCPService.getmTCPCommService()!=null) {
            if (TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_GSENSOR_LEVEL, level)) {
               temp_level=level;
            } else {
                ToastUtil.getShortToast(this, R.string.set_fail);
            }
        }
    }


    private void reFreshUI(int level) {
        //新老版本影响一键关闭设置的ui显示 ，重点先刷新 开和关的ui
        Log.e(TAG,"reFreshUI");
        // 254 is handled before the version tables, so the off mark works for either table.
        switch (level) {
            case level_shutdown:
                changeSensible(iv_shutdown);
                break;
            default:break;
        }
        // Numbers outside the active table fall to default and leave the icons unchanged.
        if(ifNewImapact){
            //1.5以后
            switch(level){
                case new_level_high://高
                    changeSensible(iv_high);
                    break;
                case new_level_medium://中
                    changeSensible(iv_medium);
                    break;
                case new_level_low://低
                    changeSensible(iv_low);
                    break;
                default:break;
            }
        }else{
            //1.5以前
            switch(level){
                case level_high://高
                    changeSensible(iv_high);
                    break;
                case level_medium://中
                    changeSensible(iv_medium);
                    break;
                case level_low://低
                    changeSensible(iv_low);
                    break;
                default:break;
            }
        }
    }

    private void changeSensible(ImageView view){
        // Icons are matched by view id, so each icon in views needs a distinct id.
        for(ImageView v:views){
            if(v.getId()==view.getId()) {
                v.setVisibility(View.VISIBLE);
            }else{
                v.setVisibility(View.GONE);
            }
        }
    }

}
