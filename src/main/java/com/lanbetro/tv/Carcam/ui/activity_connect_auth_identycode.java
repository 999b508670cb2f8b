/*
 * Hosts the screen where the user enters the 4-digit code the car camera plays, and sends that
 * code to the device over the bound TCP service. initData loads strings, registers with EventBus
 * and binds to TCPCommService through a TCPService connection, which asks the device for SD and
 * file info once connected. The play-code button asks the device to play its digits and starts a
 * 10-second countdown thread. That thread posts countDownMess events, which onEventMainThread
 * turns into button labels and the isCountDowning flag. The verify button is live only while the
 * field holds exactly 4 characters. A "connect_auth_result" BusEvent either closes the screen on
 * reply 0 or shows the error text on reply 1.
 */
package com.lanbetro.tv.Carcam.ui;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.ITCPBindCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;

import de.greenrobot.event.EventBus;

public class activity_connect_auth_identycode extends BaseActivity implements TextWatcher {
    private final String TAG = activity_connect_auth_identycode.class.getSimpleName();
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.et_code)
    private EditText et;
    @BindView(id = R.id.btn_iden)
    private Button btn_identi;
    /**
     * Listener that onTextChanged attaches to btn_identi only while exactly 4 characters are
     * entered, and detaches otherwise.
     */
    private GoIndetifyClick goIndetifyClick;
    @BindView(id = R.id.btn_play_code, click = true)
    private Button btn_play_code;
    @BindView(id = R.id.tv_error)
    private TextView tv_error;


    /**
     * Set true by the first flag-0 event handled on the main thread and back to false by the final
     * flag-1 event; widgetClick checks it so a second countdown is not started while one is
     * running.
     */
    private boolean isCountDowning = false;//是否正在倒计时

    /**
     * Localized texts read once in initData and reused for labels and error messages.
     */
    private String goto_play_yanzheng, please_connect_machine, seconds_counting_down;//资源变量相关

    /**
     * Connection object passed to bindService and unbindService; its getmTCPCommService() is the
     * channel for every command this screen sends.
     */
    private TCPService TCPService;

    private PreferencesUtil preferencesUtil;//存储工具

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_connect_auth_iden);

    }

    @Override
    public void initData() {
        super.initData();
        Resources res = getResources();
        title.setText(res.getString(R.string.title_yanzhengma));
        goto_play_yanzheng = res.getString(R.string.goto_play_yanzheng);
        please_connect_machine = res.getString(R.string.please_connect_machine);
        seconds_counting_down = res.getString(R.string.seconds_counting_down);
        // Registration lets both onEventMainThread methods receive posted events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        TCPService = new TCPService(new ITCPBindCallBack() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Runs once the service is bound: it asks the device for SD info, then file info.
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO);
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        });
        goIndetifyClick = new GoIndetifyClick();

        // The verify button starts grey with no listener; onTextChanged changes both once 4
        // characters are typed.
        btn_identi.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_code_circle_border_grey));
        btn_identi.setOnClickListener(null);

        preferencesUtil = new PreferencesUtil(this);

        // TCPService must already be built here, because bindService takes it as the connection.
        GobindService();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        et.addTextChangedListener(this);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_play_code:
                // Uses the shared connection flag: if no device is connected, the error text is
                // shown and nothing is sent.
                if (!Constant.CarRecordContant.bConnected) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText(please_connect_machine);
                } else {
                    if (!isCountDowning) {
                        // Starts the countdown thread first and then tells the device to play its
                        // digits.
                        thread_play_code_countdown tpc_cd = new thread_play_code_countdown();
                        tpc_cd.start();
                        TCPService.getmTCPCommService().NotifyCarcamPlayAuthDigit();
                    }
                }
                break;
        }
    }

    /**
     * 声明倒计时Bean
     */
    private class countDownMess {
        /**
         * Seconds left in the countdown, from 10 down to 1.
         */
        private int index;
        /**
         * 0 while ticking, 1 for the single final event that ends the countdown.
         */
        private int flag;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }
    }

    /**
     * 倒计时线程
     */
    class thread_play_code_countdown extends Thread {
        @Override
        public void run() {
            super.run();
            // One instance is reused for all 11 posts and changed between them.
            countDownMess cd = new countDownMess();
            cd.setFlag(0);
            // With i from 0 to 9 it posts index 10, 9, … 1, one second apart, so the label counts
            // down for about 10 seconds before flag 1 is posted.
            for (int i = 0; i < 10; i++) {
                cd.setIndex(10 - i);
                EventBus.getDefault().post(cd);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only printed, and the loop goes on to the next tick.
                    e.printStackTrace();
                }
            }
            cd.setFlag(1);
            EventBus.getDefault().post(cd);
        }
    }

    /**
     * 响应倒计时
     *
     * @param cd countDownMess
     */
    public void onEventMainThread(countDownMess cd) {
        // EventBus delivers this on the UI thread, which is why it can touch the button. Any flag
        // other than 0 or 1 is ignored.
        switch (cd.getFlag()) {
            case 0:
                isCountDowning = true;
                Log.e(TAG, "正在倒计时 ： " + cd.getIndex());
                // For example, index 7 gives the label "7" followed by seconds_counting_down.
                btn_play_code.setText(cd.getIndex() + seconds_counting_down);
                break;
            case 1:
                isCountDowning = false;
                btn_play_code.setText(goto_play_yanzheng);
                break;
        }
    }

    /**
     * 响应连接验证
     * @param mess BusEvent
     */
    public void onEventMainThread(BusEvent mess) {
        // Compared without regard to case. "connect_auth_success" is only logged.
        if (mess.getText().equalsIgnoreCase("connect_auth_success")) {
            Log.e(TAG, "手机验证成功");
        } else if (mess.getText().equalsIgnoreCase("connect_auth_result")) {
            Log.e(TAG, "验证结果：：" + mess.getCommandreply());
            // Reply 0 stores false under "Identi_Code_Need" and closes the screen. Reply 1 shows
            // tv_error with whatever text it already holds. Other replies do nothing.
            switch (mess.getCommandreply()) {
                case 0:
                    preferencesUtil.setBoolean("Identi_Code_Need", false);
                    finish();
                    break;
                case 1:
                    tv_error.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * 绑定服务
     */
    private void GobindService() {
        // BIND_AUTO_CREATE starts the service if it is not running; the connection callback then
        // fires.
        bindService(new Intent(this, TCPCommService.class), TCPService, Service.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bind and register calls in initData.
        unbindService(TCPService);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        skipActivity(this, MainActivity.class);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, also calls skipActivity with MainActivity, as back()
        // does.
        super.onBackPressed();
        skipActivity(this, MainActivity.class);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than the changed slice. Length 4 enables the yellow button;
        // 3 or 5 turns it grey and removes the listener.
        String text = et.getText().toString();
        if (text.length() == 4) {
            btn_identi.setOnClickListener(goIndetifyClick);
            btn_identi.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_code_circle_border_yel_big));
        } else {
            btn_identi.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_code_circle_border_grey));
            btn_identi.setOnClickListener(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 内部类
     * 点击验证按钮后的操作
     */
    class GoIndetifyClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!Constant.CarRecordContant.bConnected) {
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText(please_connect_machine);
            } else {
                // Clears any earlier error before the code is sent.
                tv_error.setVisibility(View.INVISIBLE);
                String ettext = et.getText().toString();
                // The text becomes an int, so "0427" is sent as 427.
                int num = Integer.parseInt(ettext);
                Log.e(TAG, "验证码是 : " + num);
                TCPService.getmTCPCommService().SendToCarcamAuthDigit(num);
            }
        }
    }
}
