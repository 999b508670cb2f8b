/*
 * Shows a list of voice-prompt on/off switches for the dashcam and sends each toggle as a TCP
 * config command. initData binds the TCPService connection, registers with EventBus and builds the
 * row labels. The labels come from string resources, plus optional parking and voice-photo rows
 * when the device's system INI file has those keys. It then hands six click listeners to
 * VoiceAdapter. Each listener flips a "0"/"1" state kept in PreferencesUtil only after
 * SendConfigToCarcam returns true. Command replies arrive separately through onEventMainThread and
 * become toasts or an error dialog in processCommandReply, and onDestroy releases the binding, the
 * event registration and any pending handler messages.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.lanbetro.tv.Carcam.ui.setting.adapter.VoiceAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;

@SuppressWarnings("ALL")
public class activity_machine_voice_setting extends BaseActivity {

    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.lv_voice)
    private ListView lv_voice;
    /**
     * Shared by processCommandReply, DisListener and the handler; holds the latest error dialog so
     * a new reply can dismiss it first.
     */
    private Dialog dialog;
    private PreferencesUtil preferencesUtil;
    private String set_nothisfunc;
    /**
     * Bound in initData and unbound in onDestroy; every listener returns early while its
     * getmTCPCommService() is null.
     */
    private TCPService TCPService;

    //提示音  gps_Listener
    private voice_gps_Listener voice_gps_listener;
    //提示音  报警Listener
    private voice_a_snapshot_Listener voice_a_snapshot_listener;
    //提示音  手势拍照Listener
    private voice_g_snapshot_Listener voice_g_snapshot_listener;
    //提示音  手机拍照Listener
    private voice_m_snapshot_Listener voice_m_snapshot_listener;
    private VoiceAdapter adapter;
    private final String TAG = "activity_machine_voice_setting";
    /**
     * The message what-code the handler reacts to by closing the dialog.
     */
    private final static int killDialog = 9876;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_machine_voice_setting);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("setfunc_voice_powerup_reply")) {
            processCommandReply(event.getCommandreply(),"启动音量");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_powerdown_reply")) {
            processCommandReply(event.getCommandreply(),"关机音量");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_gps_reply")) {
            processCommandReply(event.getCommandreply(),"gps音量");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_a_snapshot_reply")) {
            processCommandReply(event.getCommandreply(),"碰撞音量");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_g_snapshot_reply")) {
            processCommandReply(event.getCommandreply(),"手势拍照");
        } else if (event.getText().equalsIgnoreCase("setfunc_voice_m_snapshot_reply")) {
            processCommandReply(event.getCommandreply(),"手机拍照");
        }else if (event.getText().equalsIgnoreCase("setfunc_voice_parking_reply")) {
            processCommandReply(event.getCommandreply(),"停车模式");
        }else if (event.getText().equalsIgnoreCase("setfunc_voice_voicewakeup_snapshot_reply")) {
            processCommandReply(event.getCommandreply(),"语音拍照");
        }

    }

    /**
     * A dialog still showing is dismissed first so error dialogs do not stack. Then mode 0 gives a
     * failure toast, 1 a success toast, and 2 an ErrorDialog with the unsupported-function text
     * kept in dialog; any other code shows nothing.
     */
    private void processCommandReply(int mode, String msg) {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        switch (mode) {
            case 0:
                Toast.makeText(this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                dialog = new ErrorDialog(this, set_nothisfunc);
                dialog.show();
                break;
        }

    }

    @Override
    public void initData() {
        super.initData();
        Resources res = getResources();
        title.setText(getString(R.string.Voice_prompt));

        set_nothisfunc = res.getString(R.string.set_nothisfunc);
        // Binding starts once here and is undone only in onDestroy, so the connection lives for
        // the whole activity.
        TCPService = new TCPService();
        goBind();
        // Pairs with the unregister in onDestroy; onEventMainThread receives events only while
        // registered.
        EventBus.getDefault().register(this);
        voice_gps_listener = new voice_gps_Listener();
        voice_a_snapshot_listener = new voice_a_snapshot_Listener();
        voice_g_snapshot_listener = new voice_g_snapshot_Listener();
        voice_m_snapshot_listener = new voice_m_snapshot_Listener();
        // These two listeners are held only by the adapter, unlike the four kept in fields.
        voice_parking_Listener parking_Listener=new voice_parking_Listener();
        voice_voice_tkphotos_Listener voice_voice_tkphotos_listener = new voice_voice_tkphotos_Listener();
        preferencesUtil = new PreferencesUtil(this);
        String[] items = getItemsArray();
        Log.e(TAG, "itemes 个数 ："+(items==null?"Null":items.length));

        adapter= new VoiceAdapter(this, items);
        adapter.setVoice_a_snapshot_listener(voice_a_snapshot_listener);
        adapter.setVoice_g_snapshot_listener(voice_g_snapshot_listener);
        adapter.setVoice_gps_listener(voice_gps_listener);
        adapter.setVoice_m_snapshot_listener(voice_m_snapshot_listener);
        adapter.setVoice_parking_Listener(parking_Listener);
        adapter.setVoice_voice_tkphotos_Listener(voice_voice_tkphotos_listener);
        lv_voice.setAdapter(adapter);
    }

    /**
     * Builds the row labels starting from voick_tip. It checks every name in machine_ini_fields
     * under the INI section funcset, and a present voice_parking or voice_voicewakeup_snapshot key
     * adds a parking or voice-photo label. With a four-entry voick_tip, both keys give six labels,
     * parking at 4 and voice photo at 5. One key gives five labels with its label at 4. No key, a
     * missing file or a parse error returns voick_tip itself.
     */
    private String[] getItemsArray() {
        String filePath= Constant.SDPath.PATH_SYSTEM_INI;
        File file = new File(filePath);
        String[] initArray = getResources().getStringArray(R.array.voick_tip);
        Wini ini;
        String[] ItemsArray;
        try {
            ini = new Wini(file);
            String[] machine_inis = getResources().getStringArray(R.array.machine_ini_fields);
            boolean is_parking=false;
            boolean is_voickTakingPhoto = false;
            for (int i = 0; i < machine_inis.length; i++) {
                // Null when the section or key is absent; only presence sets the flags below, and
                // the value's content is not examined.
                String value = ini.get("funcset",machine_inis[i]);
                if (machine_inis[i].equalsIgnoreCase("voice_parking")){
                    is_parking=value!=null?true:false;
                    Log.e(TAG,"voice_parking is true");
                }

                if (machine_inis[i].equalsIgnoreCase("voice_voicewakeup_snapshot")){
                    is_voickTakingPhoto=value!=null?true:false;
                    Log.e(TAG,"voice_voicewakeup_snapshot is true");
                }
            }

            if (is_parking&&is_voickTakingPhoto){
                ItemsArray= new String[initArray.length+2];
                for (int i = 0; i < initArray.length; i++) {
                    ItemsArray[i]=initArray[i];
                }
                // The copy fills indices 0 to initArray.length - 1, so index 4 is the first added
                // slot when voick_tip has four entries.
                ItemsArray[4]=getString(R.string.parking);
                ItemsArray[5]=getString(R.string.voicetkphoto);
                return ItemsArray;
            }

            if (is_parking){
                ItemsArray= new String[initArray.length+1];
                for (int i = 0; i < initArray.length; i++) {
                    ItemsArray[i]=initArray[i];
                }
                ItemsArray[4]=getString(R.string.parking);
                return ItemsArray;
            }

            if (is_voickTakingPhoto){
                ItemsArray= new String[initArray.length+1];
                for (int i = 0; i < initArray.length; i++) {
                     ItemsArray[i]=initArray[i];
                }
                ItemsArray[4]=getString(R.string.voicetkphoto);
                return ItemsArray;
            }
            // Reached when neither key was found; control falls through to return the base labels.
            Log.e(TAG,"没有返回？");
        } catch (InvalidFileFormatException e) {
            Log.e(TAG,e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG,e.toString());
            e.printStackTrace();
        }
        // Also the result after either caught exception, so the list still gets the base rows.
        ItemsArray=initArray;

        return ItemsArray;
    }

    private void goBind() {
        bindService(new Intent(this, TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Releases what initData set up before super.onDestroy. It unbinds the service, drops all
        // queued handler messages (a null token matches every message) and unregisters from
        // EventBus.
        unbindService(TCPService);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //声音提示 gps
    public class voice_gps_Listener implements View.OnClickListener {
        /**
         * Toggles the GPS prompt. With no sender, or no stored "voice_gps" state, it returns
         * without sending. A stored "1" sends 0 and any other stored value sends 1. Only a true
         * result changes the switch image and the stored state, so a failed send leaves both as
         * they were. The clicked view must be an ImageView for the casts below.
         */
        @Override
        public void onClick(View v) {
            Log.e(TAG, "gps_click");
            if (TCPService.getmTCPCommService() == null) {
                return;
            }
            String state = preferencesUtil.getString("voice_gps", null);
            if (state == null) {
                return;
            }
            // Example: stored "1" sends CMD_SETFUNC_VOICE_GPS with 0, and on success the image
            // becomes switch_off and "0" is stored; both branches return, so the enable path below
            // runs only for states other than "1".
            if (state.equalsIgnoreCase("1")) {
                boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_GPS, 0);
                if (param) {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    preferencesUtil.setString("voice_gps", "0");
                    return;
                } else {
                    return;
                }
            }
            boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_GPS, 1);
            if (param) {
                ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                preferencesUtil.setString("voice_gps", "1");
            }
        }
    }

    //声音提示 报警
    public class voice_a_snapshot_Listener implements View.OnClickListener {
        /**
         * Same toggle as the GPS listener, keyed on "voice_a_snapshot" and sending
         * CMD_SETFUNC_VOICE_A_SNAPSHOT.
         */
        @Override
        public void onClick(View v) {
            Log.e(TAG, "警报_click");
            if (TCPService.getmTCPCommService() == null) {
                return;
            }
            // Until this key holds a value, taps on the row send nothing.
            String state = preferencesUtil.getString("voice_a_snapshot", null);
            if (state == null) {
                return;
            }
            if (state.equalsIgnoreCase("1")) {
                boolean param =TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_A_SNAPSHOT, 0);
                if (param) {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    preferencesUtil.setString("voice_a_snapshot", "0");
                    return;
                } else {
                    return;
                }
            }
            boolean param =TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_A_SNAPSHOT, 1);
            if (param) {
                ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                preferencesUtil.setString("voice_a_snapshot", "1");
            }
        }
    }

    //声音提示 手势拍照
    public class voice_g_snapshot_Listener implements View.OnClickListener {
        /**
         * Same toggle as the GPS listener, keyed on "voice_g_snapshot" and sending
         * CMD_SETFUNC_VOICE_G_SNAPSHOT.
         */
        @Override
        public void onClick(View v) {
            Log.e(TAG, "手势拍照_click");
            if (TCPService.getmTCPCommService() == null) {
                return;
            }
            String state = preferencesUtil.getString("voice_g_snapshot", null);
            if (state == null) {
                return;
            }
            if (state.equalsIgnoreCase("1")) {
                boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_G_SNAPSHOT, 0);
                if (param) {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    preferencesUtil.setString("voice_g_snapshot", "0");
                    return;
                } else {
                    return;
                }
            }
            boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_G_SNAPSHOT, 1);
            if (param) {
                ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                preferencesUtil.setString("voice_g_snapshot", "1");
            }
        }
    }

    //声音提示 手机拍照
    public class voice_m_snapshot_Listener implements View.OnClickListener {
        /**
         * Same toggle as the GPS listener, keyed on "voice_m_snapshot" and sending
         * CMD_SETFUNC_VOICE_M_SNAPSHOT.
         */
        @Override
        public void onClick(View v) {
            Log.e(TAG, "手机拍照_click");
            if (TCPService.getmTCPCommService() == null) {
                return;
            }
            String state = preferencesUtil.getString("voice_m_snapshot", null);
            if (state == null) {
                return;
            }
            if (state.equalsIgnoreCase("1")) {
                boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_M_SNAPSHOT, 0);
                if (param) {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    preferencesUtil.setString("voice_m_snapshot", "0");
                    return;
                } else {
                    return;
                }
            }
            boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_M_SNAPSHOT, 1);
            if (param) {
                ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                preferencesUtil.setString("voice_m_snapshot", "1");
            }
        }
    }

    //声音提示 泊车
    public class voice_parking_Listener implements View.OnClickListener {
        /**
         * Toggle for the optional parking row, keyed on "voice_parking" and sending
         * CMD_SETFUNC_VOICE_PARKING. The key matches the INI field that makes getItemsArray add
         * the row.
         */
        @Override
        public void onClick(View v) {
            if (TCPService.getmTCPCommService() == null) {
                return;
            }
            String state = preferencesUtil.getString("voice_parking", null);
            if (state == null) {
                return;
            }
            if (state.equalsIgnoreCase("1")) {
                boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_PARKING, 0);
                if (param) {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    preferencesUtil.setString("voice_parking", "0");
                    return;
                } else {
                    return;
                }
            }
            boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_PARKING, 1);
            if (param) {
                ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                preferencesUtil.setString("voice_parking", "1");
            }
        }
    }

    //声音提示 语音拍照
    public class voice_voice_tkphotos_Listener implements View.OnClickListener {
        /**
         * Toggle for the optional voice-photo row, keyed on "voice_voicewakeup_snapshot" and
         * sending CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT.
         */
        @Override
        public void onClick(View v) {
            if (TCPService.getmTCPCommService() == null) {
                return;
            }
            // The preference key equals the INI field name checked in getItemsArray and the reply
            // text handled in onEventMainThread minus its "_reply" suffix.
            String state = preferencesUtil.getString("voice_voicewakeup_snapshot", null);
            if (state == null) {
                return;
            }
            if (state.equalsIgnoreCase("1")) {
                boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT, 0);
                if (param) {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    preferencesUtil.setString("voice_voicewakeup_snapshot", "0");
                    return;
                } else {
                    return;
                }
            }
            boolean param = TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT, 1);
            if (param) {
                ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                preferencesUtil.setString("voice_voicewakeup_snapshot", "1");
            }
        }
    }


    /**
     * Dismisses the shared dialog but leaves the field set, so processCommandReply's isShowing
     * check later finds a dismissed instance.
     */
    class DisListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (dialog != null) {
                dialog.dismiss();
            }

        }

    }

    /**
     * Created on the UI thread, so handleMessage runs there. For killDialog it dismisses the
     * shared dialog if showing, logs any exception from dismissing, and clears the field in
     * finally so later checks see no dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case killDialog:
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    } finally {
                        dialog = null;
                    }
                    break;
            }
        }
    };

}
