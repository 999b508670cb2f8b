/*
 * Shows a dashcam SD card's space and lets the user format it or wipe one category of recordings.
 * It talks to the camera through a bound TCP service and gets replies back as EventBus events.
 * initData loads the strings, registers for events and binds the service; once connected, it asks
 * for card space and per-category file sizes, and the replies fill the three list adapters. A tap
 * on the format list or the category list first checks the connection flag and the stored firmware
 * version, then opens a confirm dialog built by getView, whose confirm button sends the command
 * and swaps in a progress dialog. Only one dialog is tracked at a time, and AllowFormate blocks a
 * second format until a reply shows the card has space again.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.ITCPBindCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.setting.adapter.CategoryAdapter;
import com.lanbetro.tv.Carcam.ui.setting.adapter.FomateAdapter;
import com.lanbetro.tv.Carcam.ui.setting.adapter.SumAdapter;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class activity_TF_manager extends BaseActivity {
    @BindView(id = R.id.titleTv)
    private TextView title;

    @BindView(id = R.id.sum)
    private ListView lv_sum;

    @BindView(id = R.id.category)
    private ListView lv_category;

    @BindView(id = R.id.formate)
    private ListView lv_fomate;

    /**
     * The field has the same name as its type, so every TCPService.getmTCPCommService() call in
     * this class calls the instance method on this field, not a static one.
     */
    private TCPService TCPService;

    private String will_delete_photos;


    private String will_delete_related_vedio;

    private String will_delete_normal_vedio;

    /**
     * One shared listener that closes whatever dialog the dialog field holds; getView puts it on
     * every button before a mode replaces btn_1's listener.
     */
    private DisClickListener dismissListener;


    private SumAdapter sAdapter;

    private CategoryAdapter cAdapter;

    private FomateAdapter fAdapter;

    /**
     * The single tracked dialog: getDialog closes it if showing before a replacement is stored
     * here, and DisClickListener and the delete_all_* events close it through this field.
     */
    private Dialog dialog;

    private final String TAG = "activity_TF_manager";


    private String disConnect_Carcam;

    private String go_formate_TF;

    private String will_clear_TF;

    /**
     * Mode keys for getView; the literal 3 used throughout is a further mode that shows a message
     * with only a dismiss button.
     */
    private final int dialog_ask = 0;

    private final int inform = 1;

    /**
     * These three values only need to differ from each other and from the other modes so getView's
     * switch can tell the erase confirmations apart.
     */
    private final int eraseImageOnly = 67;

    private final int eraseVedioOnly = 68;

    private final int eraseCommonOnly = 69;

    private String deleting_photos;

    private String deleting_related_vedio;


    private String deleting_normal_vedio;

    private String formating;

    private String operation_success;

    private String operation_fail;

    private String please_pay_attention;

    /**
     * Gate for the format command: it is cleared once a format request is sent, and set again by
     * initData, by a failed format reply, or by an SD info reply with a non-zero total.
     */
    private boolean AllowFormate = true;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_tf_manager);
    }

    @Override
    public void initData() {
        super.initData();
        // Reset on each initData so a freshly opened screen can always offer formatting.
        AllowFormate = true;

        Resources res = getResources();

        title.setText(getString(R.string.tf_manager));

        disConnect_Carcam = res.getString(R.string.DisConnect_Carcam);

        will_clear_TF = res.getString(R.string.Will_clear_TF);

        will_delete_photos = res.getString(R.string.will_delete_photos);

        will_delete_related_vedio = res.getString(R.string.will_delete_related_vedio);

        will_delete_normal_vedio = res.getString(R.string.will_delete_normal_vedio);

        go_formate_TF = res.getString(R.string.Go_formate_TF);

        deleting_photos = res.getString(R.string.Deleting_photos);

        deleting_related_vedio = res.getString(R.string.Deleting_related_vedio);

        deleting_normal_vedio = res.getString(R.string.Deleting_normal_vedio);

        formating = res.getString(R.string.Formating);

        operation_success = res.getString(R.string.operation_success);

        operation_fail = res.getString(R.string.operation_fail);

        please_pay_attention = res.getString(R.string.Please_pay_attention);

        dismissListener = new DisClickListener();

        // Registration comes before binding, so the replies to the queries sent on connection
        // already have a subscriber.
        EventBus.getDefault().register(this);
        TCPService = new TCPService(new ITCPBindCallBack() {

            @Override
            public void onServiceDisconnected(ComponentName arg0) {

            }

            // Each connection at once requests card space and per-category file sizes; the
            // adapters are filled only when those replies arrive.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO);
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO);

            }
        });
        GobindService();

    }

    /**
     * BIND_AUTO_CREATE starts TCPCommService if it is not running; the result arrives
     * asynchronously through the callback built in initData.
     */
    private void GobindService() {
        bindService(new Intent(this,
                TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pending retry messages are removed so the handler does not send commands through an
        // unbound service after the activity is gone.
        unbindService(TCPService);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void initWidget() {
        super.initWidget();
        sAdapter = new SumAdapter(this);

        cAdapter = new CategoryAdapter(this);

        fAdapter = new FomateAdapter(this);

        Resources res = getResources();

        sAdapter.setData(res.getStringArray(R.array.TF_sum));

        cAdapter.setData(res.getStringArray(R.array.TF_category));

        fAdapter.setData(res.getStringArray(R.array.TF_formate));

        // A transparent selector removes the press highlight from rows.
        lv_sum.setSelector(new ColorDrawable(0));
        lv_category.setSelector(new ColorDrawable(0));
        lv_fomate.setSelector(new ColorDrawable(0));

        lv_sum.setAdapter(sAdapter);

        lv_category.setAdapter(cAdapter);

        lv_fomate.setAdapter(fAdapter);

        // Only the format and category lists react to taps; the sum list is display only.
        lv_fomate.setOnItemClickListener(new formate_listener());

        lv_category.setOnItemClickListener(new Category_Onitem_Listener());
    }

    /**
     * greenrobot EventBus calls methods with this name on the main thread, so views and dialogs
     * can be touched here. Events are told apart by getText(); some branches compare
     * case-sensitively and others ignore case.
     */
    public void onEventMainThread(BusEvent event) {

        Log.e(TAG, event.getText());

        if (event.getText().equals("format_sd_card_reply")) {

            // The format reply's status goes to processCommandReply, with go_formate_TF as the
            // prefix of the result message.
            processCommandReply(event.getCommandreply(), go_formate_TF);

        } else if (event.getText().equalsIgnoreCase("get_sd_info_reply")) {
            Log.e(TAG, "获取到sd卡info");
            long TotalSD = event.getTotalspace();
            long freeSD = event.getFreespace();
            double TotalSD_gb = (double) TotalSD / 1024 / 1024 / 1024;
            double FreeSD_gb = (double) freeSD / 1024 / 1024 / 1024;

            // Raw byte counts are passed to FileUtils.FormetFileSize for display.
            sAdapter.setSum(FileUtils.FormetFileSize(TotalSD));
            sAdapter.setFree(FileUtils.FormetFileSize(freeSD));

            sAdapter.notifyDataSetChanged();

            // A zero total is treated as the card still mounting: the query is repeated one second
            // later. Each further zero reply schedules one more, so polling runs until a non-zero
            // total arrives. For example, replies of 0, 0 and then a non-zero total give two
            // retries and then set AllowFormate true.
            if (TotalSD == 0) {

                Log.e(TAG, "mout中，继续查询");

                handler.sendEmptyMessageDelayed(MESSAGE_GET_SD_FILE_SPACE_SITUATION, 1000);

            } else {

                AllowFormate = true;
            }

        } else if (event.getText().equals("get_file_info_reply")) {

            long commVedio = event.getCommonvideosize();

            long alermVedio = event.getAlarmvideosize();

            long alermImages = event.getAlarmjpgsize();

            double commVedio_gb = commVedio / 1024 / 1024 / 1024.0;

            double alermVedio_gb = alermVedio / 1024 / 1024 / 1024.0;

            double alermImages_gb = alermImages / 1024 / 1024 / 1024.0;

            // Alarm image, common video and alarm video sizes go to the category adapter's three
            // setters.
            cAdapter.setImage(FileUtils.FormetFileSize(alermImages));

            cAdapter.setCommon(FileUtils.FormetFileSize(commVedio));

            cAdapter.setAlarm(FileUtils.FormetFileSize(alermVedio));

            cAdapter.notifyDataSetChanged();

        } else if (event.getText().equals("delete_carcam_common_video_reply")) {

            int reply = event.getCommandreply();

            Log.e(TAG, "删除循环视频结果 ： " + reply);
        } else if (event.getText().equalsIgnoreCase("delete_carcam_alarm_video_reply")) {

            int reply = event.getCommandreply();

        } else if (event.getText().equalsIgnoreCase("delete_carcam_alarm_img_reply")) {

            int reply = event.getCommandreply();
        }

        else if (event.getText().equalsIgnoreCase("socket_connect_close")) {

            Log.e(TAG, "socket_connect_close");

            // Losing the socket shows the disconnect message with a dismiss button, replacing any
            // open dialog.
            dialog = getDialog(getView(3, disConnect_Carcam));

            dialog.show();

        } else if (event.getText().equalsIgnoreCase("delete_all_alarm_img")) {

            Log.e(TAG, "删除了所有照片");

            // Closes the "deleting photos" progress dialog, then queries again so space and sizes
            // show the wipe; this assumes a dialog was already created.
            dialog.dismiss();

            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO);

            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO);

        } else if (event.getText().equalsIgnoreCase("delete_all_alarm_video")) {

            // Same handling as the photo wipe, for alarm video.
            Log.e(TAG, "删除了所有关联视频");

            dialog.dismiss();

            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO);

            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO);

        } else if (event.getText().equalsIgnoreCase("delete_all_common_video")) {

            // Same handling for common video; the log text is the one the photo branch uses.
            Log.e(TAG, "删除了所有照片");

            dialog.dismiss();

            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO);

            TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO);
        }
    }

    class formate_listener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A shared static connection flag; when it is false, only the disconnect message is
            // shown and nothing is sent.
            if (!Constant.CarRecordContant.bConnected) {

                dialog = getDialog(getView(3, disConnect_Carcam));

                dialog.show();

            } else {

                // The firmware version string is read from the "zzService" preferences under "hv",
                // with "UnKnow" when absent.
                SharedPreferences mSharedPreferencesService = getSharedPreferences("zzService", MODE_PRIVATE);

                String hv = mSharedPreferencesService.getString("hv", "UnKnow");

                Log.e(TAG, "" + ifVersionLower0018(hv));

                // Firmware that is too old only gets a toast and no dialog.
                if (ifVersionLower0018(hv)) {

                    Toast.makeText(activity_TF_manager.this, "您固件版本过低", Toast.LENGTH_SHORT).show();

                } else {

                    // In dialog_ask mode, btn_1 starts GoFormateListener and btn_2 cancels.
                    dialog = getDialog(getView(dialog_ask, go_formate_TF));

                    dialog.show();
                }
            }
        }
    }


    class Category_Onitem_Listener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!Constant.CarRecordContant.bConnected) {

                dialog = getDialog(getView(3, disConnect_Carcam));

                dialog.show();

            } else {

                SharedPreferences mSharedPreferencesService = getSharedPreferences("zzService", MODE_PRIVATE);

                String hv = mSharedPreferencesService.getString("hv", "UnKnow");

                if (ifVersionLower0018(hv)) {

                    Toast.makeText(activity_TF_manager.this, "您固件版本过低", Toast.LENGTH_SHORT).show();

                } else {

                    // Row 0 wipes common video, row 1 alarm video and row 2 alarm images; any
                    // other position does nothing.
                    switch (position) {
                        case 0:
                            dialog = getDialog(getView(eraseCommonOnly, please_pay_attention));

                            dialog.show();

                            break;

                        case 1:
                            dialog = getDialog(getView(eraseVedioOnly, please_pay_attention));

                            dialog.show();

                            break;

                        case 2:

                            dialog = getDialog(getView(eraseImageOnly, please_pay_attention));

                            dialog.show();

                            break;
                    }
                }
            }

        }
    }


    private double processFloat(double index) {

        DecimalFormat df = new DecimalFormat("0.00");


        return Double.valueOf(df.format(index));
    }

    /**
     * Status 0 means failure and 1 success; any other value is ignored and leaves the current
     * dialog open. On failure formatting is allowed again; on success AllowFormate stays false
     * until the re-query's SD info reports a non-zero total.
     */
    private void processCommandReply(int commandreply, String msg) {

        switch (commandreply) {

            case 0:

                Log.e(TAG, "失败");

                AllowFormate = true;

                dialog = getDialog(getView(3, msg + operation_fail));

                dialog.show();

                break;

            case 1:

                Log.e(TAG, "成功");

                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO);

                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO);

                dialog = getDialog(getView(3, msg + operation_success));

                dialog.show();

                break;
        }
    }

    /**
     * Builds a fresh TranDialog-styled dialog but does not store it; callers must assign the
     * result to the field so later dismissals find it. Touches outside it do not close it.
     */
    private Dialog getDialog(View view) {

        if (dialog != null && dialog.isShowing()) {

            dialog.dismiss();
        }

        // This local shadows the field, so the field still holds the old dialog until the caller
        // assigns the result.
        Dialog dialog = new Dialog(this, R.style.TranDialog);

        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }


    /**
     * Inflates the shared dialog layout and configures it by mode; all three buttons dismiss by
     * default, and a mode not matched below returns the view with its layout defaults.
     */
    private View getView(int mode, String ErrorMsg) {

        View view = View.inflate(this,
                R.layout.dialog_sendmessage, null);

        TextView tv_1 = view
                .findViewById(R.id.dialog_login_tv_1);

        TextView tv_2 = view
                .findViewById(R.id.dialog_login_tv_2);

        Button btn_1 = view.findViewById(R.id.dialog_btn_1);

        Button btn_2 = view.findViewById(R.id.dialog_btn_2);

        Button btn_3 = view.findViewById(R.id.dialog_btn_3);

        View dialog_container = view.findViewById(R.id.ll_login_dialog_all_container);

        LinearLayout btn_container = view.findViewById(R.id.ll_login_dialog_btn_container);

        btn_1.setOnClickListener(dismissListener);

        btn_2.setOnClickListener(dismissListener);

        btn_3.setOnClickListener(dismissListener);

        switch (mode) {

            case dialog_ask:

                //删除所有TF数据
                tv_1.setText(ErrorMsg);

                tv_2.setVisibility(View.VISIBLE);

                tv_2.setText(will_clear_TF);

                dialog_container.setVisibility(View.VISIBLE);

                btn_container.setVisibility(View.VISIBLE);

                btn_1.setVisibility(View.VISIBLE);

                btn_2.setVisibility(View.VISIBLE);

                btn_3.setVisibility(View.GONE);

                // btn_1 becomes the confirm action while btn_2 keeps dismissListener as cancel.
                btn_1.setOnClickListener(new GoFormateListener());

                break;


            case eraseImageOnly:

                //数据删除-仅照片
                tv_1.setText(ErrorMsg);

                tv_2.setVisibility(View.VISIBLE);

                tv_2.setText(will_delete_photos);

                dialog_container.setVisibility(View.VISIBLE);

                btn_container.setVisibility(View.VISIBLE);

                btn_1.setVisibility(View.VISIBLE);

                btn_2.setVisibility(View.VISIBLE);

                btn_3.setVisibility(View.GONE);

                btn_1.setOnClickListener(new GoEraseImageListener());

                break;

            case eraseVedioOnly:

                //仅关联视频
                tv_1.setText(ErrorMsg);

                tv_2.setVisibility(View.VISIBLE);

                tv_2.setText(will_delete_related_vedio);

                dialog_container.setVisibility(View.VISIBLE);

                btn_container.setVisibility(View.VISIBLE);

                btn_1.setVisibility(View.VISIBLE);

                btn_2.setVisibility(View.VISIBLE);

                btn_3.setVisibility(View.GONE);

                btn_1.setOnClickListener(new GoEraseVedioListener());

                break;


            case eraseCommonOnly:

                //仅普通视频
                tv_1.setText(ErrorMsg);

                tv_2.setVisibility(View.VISIBLE);

                tv_2.setText(will_delete_normal_vedio);

                dialog_container.setVisibility(View.VISIBLE);

                btn_container.setVisibility(View.VISIBLE);

                btn_1.setVisibility(View.VISIBLE);

                btn_2.setVisibility(View.VISIBLE);

                btn_3.setVisibility(View.GONE);

                btn_1.setOnClickListener(new GoEraseCommonListener());

                break;

            // With no buttons this works as a progress display; it closes only when a later
            // getDialog call or an event branch dismisses it.
            case inform:
                //general, no buttons
                dialog_container.setVisibility(View.VISIBLE);

                tv_1.setText(ErrorMsg);

                tv_2.setVisibility(View.GONE);

                btn_1.setVisibility(View.GONE);

                btn_2.setVisibility(View.GONE);

                btn_3.setVisibility(View.GONE);

                break;

            case 3:
                //general, with dismiss button
                dialog_container.setVisibility(View.VISIBLE);

                tv_1.setText(ErrorMsg);

                tv_2.setVisibility(View.GONE);

                btn_1.setVisibility(View.GONE);

                btn_2.setVisibility(View.GONE);

                btn_3.setVisibility(View.VISIBLE);

                break;


        }

        return view;
    }


    private final int MESSAGE_GET_SD_FILE_SPACE_SITUATION = 1;

    /**
     * Created while the activity is constructed on the main thread, so messages run on the UI
     * thread alongside the event handler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case MESSAGE_GET_SD_FILE_SPACE_SITUATION:
                    // Any exception while sending is only logged; no retry is scheduled here, so
                    // the next attempt needs another zero-total reply.
                    try {

                        TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO);

                        TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO);

                    } catch (Exception e) {

                        Log.e(TAG, e.toString());
                    }
            }
        }
    };

    class DisClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (dialog != null && dialog.isShowing()) {

                dialog.dismiss();
            }
        }

    }

    class GoFormateListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            // Nothing happens if the service object is not available.
            if (TCPService.getmTCPCommService() != null) {

                if (AllowFormate) {

                    // The flag is cleared and the progress dialog shown only when the send reports
                    // success; otherwise the confirm dialog stays open.
                    if (TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_FORMAT_SD_CARD)) {

                        Log.e(TAG, "格式化命令推送成功");

                        AllowFormate = false;

                        dialog = getDialog(getView(inform, formating));

                        dialog.show();

                    }

                } else {

                    // While formatting is blocked, a tap on confirm only shows the tf_mounting
                    // toast.
                    Toast.makeText(activity_TF_manager.this, getString(R.string.tf_mounting), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    class GoEraseImageListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The progress dialog is shown before the send; the matching delete_all_* event later
            // closes it and refreshes the sizes.
            if (TCPService.getmTCPCommService() != null) {

                dialog = getDialog(getView(inform, deleting_photos));

                dialog.show();

                TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_DELETE_ALL_ALARM_IMG_FILE);

            }

        }
    }

    class GoEraseVedioListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (TCPService.getmTCPCommService() != null) {

                dialog = getDialog(getView(inform, deleting_related_vedio));

                dialog.show();

                TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_DELETE_ALL_ALARM_VIDEO_FILE);

            }

        }
    }

    class GoEraseCommonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (TCPService.getmTCPCommService() != null) {

                dialog = getDialog(getView(inform, deleting_normal_vedio));

                dialog.show();

                TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_DELETE_ALL_COMMON_VIDEO_FILE);

            }

        }
    }

    /**
     * Expects at least four characters and compares the third and fourth as digits: "xx17" gives
     * '1' then '7' below '8', so it is too old; "xx18" and "xx20" pass, and the default "UnKnow"
     * passes because 'K' is above '1'. A shorter string makes the indexing throw.
     */
    private boolean ifVersionLower0018(String hv) {

        Log.e(TAG, hv);

        char[] hvs = hv.toCharArray();

        return (hvs[2] < '1' || (hvs[2] == '1' && hvs[3] < '8'));
    }
}
