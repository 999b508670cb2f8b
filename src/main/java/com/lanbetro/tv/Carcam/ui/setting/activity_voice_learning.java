/*
 * Runs the camera's voice-command training for the "TakePhoto" command. Once the TCP service
 * binds, it switches the camera into training mode and shows a progress dialog. Each tap on record
 * starts or continues a training round. The camera answers with bus events: index -1 carries
 * mode-switch results, and any other index carries a per-round training status. When training
 * completes, a preference flag is set so the voice-command screen shows the take-photo row, and
 * the camera is switched back to wake-up mode. The screen closes after the camera confirms that
 * switch or reports that it failed to enter training mode.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.ITCPBindCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import de.greenrobot.event.EventBus;

public class activity_voice_learning extends BaseActivity {
    private final String TAG = "activity_voice_learning";
    @BindView(id = R.id.record_count)
    private TextView record_count;
    @BindView(id = R.id.error_info)
    private TextView error_info;
    @BindView(id = R.id.titleTv)
    private TextView title;
    private TCPService TCPService;
    /**
     * True until the first accepted round; it decides whether recordNext starts a new training or
     * continues the current one.
     */
    private boolean CanStartTrain = true;
    /**
     * Number of accepted rounds shown on screen, counting both per-round successes and the
     * completion event.
     */
    private int counts = 0;
    /** Whether the camera has said it is back in wake-up mode (status 10). */
    private boolean backInWakeUpMode = false;
    private PreferencesUtil preferencesUtil;
    private Dialog dialog;
    /**
     * Has no handling of its own; its queue is cleared in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_voice_learning);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.machine_voice_command));
        EventBus.getDefault().register(this);// 注册通知
        /**绑定TCP连接通知*/
        TCPService = new TCPService(new ITCPBindCallBack() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                //发送程序切换至语音训练模式
                boolean result = TCPService.getmTCPCommService().HwVoiceWakeUpSwitchToTrainMode();
                Log.e(TAG, "发送切换训练模式命令" + (result ? "成功" : "失败"));
                // This dialog stays up until status 8 confirms training mode, and touching outside
                // it does not close it.
                dialog = getDialog(activity_voice_learning.this, getSwitchModeDialogView(getResources().getString(R.string.switch2learn)));
                dialog.show();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        });
        goBind();
    }

    @Override
    protected void onDestroy() {
        // A camera left in training mode is switched back to wake-up mode. Then the screen leaves
        // the bus, unbinds and drops pending messages before the activity is torn down.
        if (!backInWakeUpMode && TCPService.getmTCPCommService() != null) {
            TCPService.getmTCPCommService().HwVoiceWakeUpSwitchToWakeUpMode();
        }
        EventBus.getDefault().unregister(this);
        unbindService(TCPService);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 车镜语音训练通知
     */
    public void onEventMainThread(BusEvent event) {
        // The notify-info event is only logged; the training-status event drives the whole flow.
        if (event.getText().equalsIgnoreCase("hw_voicewakeup_get_notify_info")) {
            String json = event.getJsonUpdate();
            Log.e(TAG, "json : " + json);
        } else if (event.getText().equalsIgnoreCase("HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS")) {
            int index = event.getHwvoicewakeupindex();
            int status = event.getHwvoicewakeupstatus();
            Log.e(TAG, "index : " + index + " : result : " + status);
            // Index -1 marks a mode-switch result (statuses 7 to 10) rather than a training-round
            // result.
            if (index == -1) {
                Log.e(TAG, "模式切换event");
                switch (status) {
                    // The camera stayed out of training mode, so the screen closes, and onDestroy
                    // still asks for wake-up mode.
                    case 7:
                        Log.e(TAG, "切换到训练模式失败");
                        Toast.makeText(this, getResources().getString(R.string.switch2learnFailed), Toast.LENGTH_SHORT).show();
                        finish();
                        break;

                    case 8:
                        Log.e(TAG, "切换到训练模式成功");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        break;

                    // The switch back to wake-up failed, so the command is sent again and the
                    // screen stays open awaiting another result.
                    case 9:
                        Log.e(TAG, "切换到唤醒模式失败");
                        Toast.makeText(this, getResources().getString(R.string.switch2wakeupFailed), Toast.LENGTH_SHORT).show();
                        boolean result = TCPService.getmTCPCommService().HwVoiceWakeUpSwitchToWakeUpMode();
                        if (result) {
                            Log.e(TAG, "发送切换唤醒命令成功");
                        } else {
                            Log.e(TAG, "发送切换唤醒命令失败");
                        }
                        break;

                    // Recording that the camera is back in wake-up mode stops onDestroy from
                    // sending the command a second time.
                    case 10:
                        Log.e(TAG, "切换到唤醒模式成功");
                        backInWakeUpMode = true;
                        finish();
                        break;

                }
            } else {//训练event
                Log.e(TAG, "" + status);
                switch (status) {
                    case 0:
                        Log.e(TAG, "训练结果未知");
                        error_info.setText(R.string.VoicelearnError_unknown);
                        // Errors reopen a fresh start only before any round is accepted. With
                        // counts at 0 the next tap starts again, but with counts at 1 it keeps
                        // continuing the existing training.
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        break;

                    case 1:
                        Log.e(TAG, "本次训练成功");
                        // After the first accepted round, every later tap continues the same
                        // training instead of restarting it.
                        CanStartTrain = false;
                        counts++;
                        record_count.setText("" + counts);
                        break;

                    case 2:
                        Toast.makeText(this, getResources().getString(R.string.VoicelearnError_unknown), Toast.LENGTH_SHORT).show();
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        Log.e(TAG, "训练错误");
                        break;

                    case 3:
                        Log.e(TAG, "训练结果语音过长");
                        error_info.setText(R.string.VoicelearnError_Long);
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        break;

                    case 4:
                        Log.e(TAG, "训练结果语音过短");
                        error_info.setText(R.string.VoicelearnError_Short);
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        break;

                    case 5:
                        Log.e(TAG, "训练结果验证失败");
                        error_info.setText(R.string.VoicelearnError_Verified);
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        break;

                    case 6:
                        Log.e(TAG, "训练完成");
                        // Completion resets the state so a later tap would start a new training.
                        CanStartTrain = true;
                        counts++;
                        record_count.setText("" + counts);
                        //训练完成，记录显示拍照条目
                        preferencesUtil = new PreferencesUtil(this);
                        // The voice-command screen reads this key to show the take-photo row.
                        preferencesUtil.setInt("SPKeyVoiceCommandTakePhoto", 1);
                        //完成后，发送切换回唤醒模式命令
                        boolean result = TCPService.getmTCPCommService().HwVoiceWakeUpSwitchToWakeUpMode();
                        // This replaces the earlier dialog reference; it stays up until status 10
                        // closes the screen.
                        dialog = getDialog(activity_voice_learning.this, getSwitchModeDialogView(getResources().getString(R.string.switch2wakeup)));
                        dialog.show();
                        if (result) {
                            Log.e(TAG, "发送切换到唤醒模式命令成功");
                        } else {
                            Log.e(TAG, "发送切换到唤醒模式命令失败");
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void goBind() {
        bindService(new Intent(activity_voice_learning.this, TCPCommService.class), TCPService,
                BIND_AUTO_CREATE);
    }

    public void recordNext(View v) {
        // Clears the previous round's error message before sending the next command.
        error_info.setText(" ");
        if (CanStartTrain) {
            Log.e(TAG, "触发start录制命令");
            // Starts a fresh "TakePhoto" training with the arguments 0 and 4.
            boolean result = TCPService.getmTCPCommService().HwVoiceWakeUpStartTrain(0, 4, "TakePhoto");
            Log.e(TAG, "发送录制命令" + (result ? "成功" : "失败"));
        } else {
            boolean result = TCPService.getmTCPCommService().HwVoiceWakeUpContinueTrain();
            Log.e(TAG, "发送录制命令" + (result ? "成功" : "失败"));
        }
    }

    /******************************** 弹框  ********************************/
    /**
     * 模式切换
     */
    private View getSwitchModeDialogView(String text) {
        View view = View.inflate(this, R.layout.dialog_checking_hv, null);
        TextView tv_hv_check_getdialog = view.findViewById(R.id.tv_hv_check_getdialog);
        tv_hv_check_getdialog.setText(text);
        return view;
    }

    public Dialog getDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.TranDialog);
        dialog.setContentView(view);
        // Touching outside does not close the mode-switch dialog, so it stays up while the camera
        // changes mode.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
