/*
 * Runs a phone-number login screen that sends an SMS code and verifies it in steps shown by a
 * ViewFlipper. The number is checked in onNextStep and saved under PhoneTesting, then a
 * MESSAGE_SHOW_NEXT_STEP on the handler flips to the code page and calls SendSMS. SendSMS starts a
 * resend countdown, whose EventBus events update the send button, and asks ApiUtils for a code,
 * keeping the returned token under LoginTokenKey. Typing four digits into pwd2 triggers
 * VerifySMSCode; on success the user data is stored through PreferencesUtil and MainActivity
 * replaces this screen. Network callbacks report back only through handler messages, which change
 * the views.
 */
package com.lanbetro.tv.Carcam.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.ReFreshUIMessage;
import com.lanbetro.tv.Carcam.common.utils.KeyboardUtil;
import com.lanbetro.tv.Carcam.common.utils.MD5Util;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.login.DialogFragment.fragment_scrollverify;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class activity_forget_pwd extends Activity implements View.OnClickListener {

    private final String TAG = activity_forget_pwd.class.getSimpleName();
    /**
     * Current page of the flow, starting at 1; it rises with each MESSAGE_SHOW_NEXT_STEP and falls
     * when backBtn is pressed, and RefreshStepLayout closes the screen once it reaches 4.
     */
    private int step = 1;
    private EditText telephone, telephone2, pwd2;
    private LinearLayout phone_info;
    private TextView tipTv, errorTv, errorTv1;
    private TextView t1, t2, t3, t4;
    private TextView messageNoti;
    private TextView stepTitleTv;
    private RelativeLayout backBtn;
    private RelativeLayout back;
    private RelativeLayout rl_counting_down;

    private ViewFlipper vf;

    private FragmentScrollVerifyListener mFragmentScrollListener;
    private PreferencesUtil preferencesUtil;

    /**
     * Message codes for handler; each one selects a case in handleMessage that sets an error text,
     * moves to the next page or closes the activity.
     */
    private final int MESSAGE_INTERNET_TIMEOUR = 1;
    private final int MESSAGE_SHOW_ERROR_DIALOG = 2;
    private final int MESSAGE_SHOW_NEXT_STEP = 3;
    private final int MESSAGE_EXIT = 4;
    private final int MESSAGE_ERROE = 5;
    private final int MESSAGE_CODE_ERROR = 6;
    private final int MESSAGE_RESET_ERROR = 7;
    private final int MESSAGE_VERIFY_CODE_ERROE = 8;
    private final int MESSAGE_SHOW_ERROR_DIALOG_VERCODE = 9;

    private TextView tv_send_code;
    /**
     * Drives the resend countdown started in SendSMS; it is cancelled when the countdown ends and
     * in onDestroy, and is null in between.
     */
    private Timer timer;

    /**
     * Created on the thread that builds the activity, so callbacks that post here get their view
     * changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_INTERNET_TIMEOUR:
                    showErrorDialog("请检查网络");
                    break;
                case MESSAGE_SHOW_ERROR_DIALOG:
                    String info2 = (String) msg.obj;
                    showErrorDialog(info2);

                    // After an error is shown, focus returns to the hidden code field so the user
                    // can type the code again straight away.
                    pwd2.setFocusable(true);
                    pwd2.setFocusableInTouchMode(true);
                    pwd2.requestFocus();

                    break;
                case MESSAGE_SHOW_NEXT_STEP:
                    // Showing the next page, counting the step and sending the SMS happen
                    // together, so reaching the code page always starts a send and a countdown.
                    vf.showNext();
                    step++;
                    RefreshStepLayout(step);
                    SendSMS(null);

                    pwd2.setFocusable(true);
                    pwd2.setFocusableInTouchMode(true);
                    pwd2.requestFocus();
                    break;
                case MESSAGE_EXIT:
                    finish();
                    break;
                case MESSAGE_ERROE:
                    showErrorDialog("请求异常");
                    break;
                case MESSAGE_CODE_ERROR:
                    showErrorDialog("获取验证码失败，稍后再试");
                    break;
                case MESSAGE_RESET_ERROR:
                    showErrorDialog("重置密码失败，稍后再试");
                    break;
                case MESSAGE_VERIFY_CODE_ERROE:
                    messageNoti.setVisibility(View.INVISIBLE);
                    errorTv.setVisibility(View.VISIBLE);
                    showErrorDialog("验证码验证失败，稍后再试");
                    break;
                case MESSAGE_SHOW_ERROR_DIALOG_VERCODE:
                    errorTv.setVisibility(View.VISIBLE);
                    String info = (String) msg.obj;
                    showErrorDialog(info);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil(this);
        mFragmentScrollListener = new FragmentScrollVerifyListener();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a delayed MESSAGE_EXIT or a late network result, so
        // none reach the views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Must pair with the register call in onCreate; otherwise EventBus keeps a reference to
        // this destroyed activity and keeps delivering countdown events to it.
        EventBus.getDefault().unregister(this);
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * Looks up every view, hides both back controls until a later step, and wires the Enter key on
     * the number field and the code watcher; RefreshStepLayout(1) at the end changes nothing
     * visible.
     */
    private void initViews() {
        errorTv1 = findViewById(R.id.errorTv1);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);

        back = findViewById(R.id.back);
        back.setVisibility(View.INVISIBLE);

        telephone = findViewById(R.id.telephone);
        telephone.setOnKeyListener(onKey);

        rl_counting_down = findViewById(R.id.rl_counting_down);
        telephone2 = findViewById(R.id.telephone2);
        phone_info = findViewById(R.id.phone_info);
        messageNoti = findViewById(R.id.messageNoti);
        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        t3 = findViewById(R.id.t3);
        t4 = findViewById(R.id.t4);
        pwd2 = findViewById(R.id.pwd2);
        // Spreads the typed code over the four boxes t1 to t4, one character per box; for example,
        // "58" puts 5 in t1 and 8 in t2 and clears t3 and t4.
        pwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("zwh", "beforeTextChanged");
                // Any edit hides the previous error text, so a stale failure message does not stay
                // up while the code is being retyped.
                errorTv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("zwh", "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                Log.d("zwh", "字数" + number);
                if (number == 0) {
                    t1.setText("");
                }

                if (number == 1) {
                    t1.setText(s.toString());
                    t2.setText("");
                    t3.setText("");
                    t4.setText("");
                }

                if (number == 2) {
                    t1.setText(s.toString().substring(0, 1));
                    t2.setText(s.toString().substring(1));
                    t3.setText("");
                    t4.setText("");
                }

                if (number == 3) {
                    t1.setText(s.toString().substring(0, 1));
                    t2.setText(s.toString().substring(1, 2));
                    t3.setText(s.toString().substring(2));
                    t4.setText("");
                }

                if (number == 4) {
                    t1.setText(s.toString().substring(0, 1));
                    t2.setText(s.toString().substring(1, 2));
                    t3.setText(s.toString().substring(2, 3));
                    t4.setText(s.toString().substring(3));
                    // The fourth character submits the code by itself; there is no separate
                    // confirm step on this path.
                    VerifySMSCode(null);
                }

            }
        });
        tipTv = findViewById(R.id.tipTv);
        errorTv = findViewById(R.id.errorTv);
        stepTitleTv = findViewById(R.id.stepTitleTv);
        vf = findViewById(R.id.vf);
        vf.setInAnimation(this, R.anim.right_in);
        vf.setOutAnimation(this, R.anim.left_out);

        tv_send_code = findViewById(R.id.tv_send_code);
        RefreshStepLayout(step);
    }

    /**
     * Validates the number in order: empty, then fewer than 11 characters, then
     * StringUtil.isMobileNO, then network access. The first failure shows its message and stops.
     */
    public void onNextStep(View v) {
        Log.d("zwh", "onNextStep");
        if (TextUtils.isEmpty(telephone.getText().toString().trim())) {
            showErrorDialog1("请输入手机号码");
            return;
        }
        if (telephone.getText().toString().trim().length() < 11) {
            showErrorDialog1("输入正确的手机号");
            return;
        }

        if (!StringUtil.isMobileNO(telephone.getText().toString().trim())) {
            showErrorDialog1("输入正确的手机号");
            return;
        }

        if (!NetUtil.hasNetEx(activity_forget_pwd.this)) {
            // A missing network is reported through the handler as "please check the network" in
            // errorTv, not in the errorTv1 field used by the checks above.
            handler.sendEmptyMessage(MESSAGE_INTERNET_TIMEOUR);
            return;
        }

        // SendSMS later compares the number it reads back from telephone2 against this saved value
        // and refuses to send if they differ.
        preferencesUtil.setString("PhoneTesting", telephone.getText().toString().trim());
        telephone2.setText(StringUtil.formatPhone(telephone.getText().toString().trim()));

        // The number shown on the code page is locked so it matches the value saved above.
        telephone2.setEnabled(false);
        phone_info.setVisibility(View.VISIBLE);
        tipTv.setVisibility(View.GONE);
        stepTitleTv.setText("输入验证码");
        errorTv.setText("");
        backBtn.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(MESSAGE_SHOW_NEXT_STEP);
    }


    /**
     * Shows a message inline in errorTv instead of a dialog, and hides the progress notice and the
     * other error field so only one message is visible at a time.
     */
    private void showErrorDialog(String error) {
        errorTv.setText(error);
        errorTv.setVisibility(View.VISIBLE);

        messageNoti.setVisibility(View.INVISIBLE);
        errorTv1.setVisibility(View.GONE);
    }

    /**
     * Same as showErrorDialog but writes to errorTv1, which the number checks in onNextStep use,
     * and hides errorTv.
     */
    private void showErrorDialog1(String error) {
        errorTv.setVisibility(View.GONE);
        messageNoti.setVisibility(View.INVISIBLE);

        errorTv1.setText(error);
        errorTv1.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the step and number to the shared listener before showing the slide-verification
     * fragment, so its OnSuccess callback knows which request to make.
     */
    private void showScrollView(int step, String telephong) {
        mFragmentScrollListener.setIndex(step);
        mFragmentScrollListener.setTelephone(telephong);
        fragment_scrollverify fragment = new fragment_scrollverify();
        fragment.setScrollResult(mFragmentScrollListener);
        fragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Receives the result of the slide verification; on success it moves the layout to the code
     * page and, for index 1, asks the server whether the number is registered.
     */
    class FragmentScrollVerifyListener implements fragment_scrollverify.ScrollResult {

        /**
         * Chooses the action in OnSuccess; only 1 triggers a request, and any other value only
         * updates the layout.
         */
        private int index = 0;
        private String telephone;

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void OnSuccess() {
            Log.e("activity_forget_pwd", "滑动验证成功");


            telephone2.setText(StringUtil.formatPhone(telephone));
            telephone2.setEnabled(false);
            phone_info.setVisibility(View.VISIBLE);
            tipTv.setVisibility(View.GONE);
            stepTitleTv.setText("输入验证码");
            switch (index) {
                //Check phone number exist or not
                case 1:
                    Log.e("activity_forget_pwd", "第一步完成");
                    KJHttp kjh = new KJHttp();
                    // Clears the KJHttp cache before posting, so the check should get a fresh
                    // response instead of a cached one.
                    kjh.cleanCache();
                    HttpParams params = new HttpParams();
                    params.put("ut", telephone);
                    kjh.post("http://camera.service.example/user/cktel", params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Log.e("activity_forget_pwd", "手机是否存在json : " + t);
                            try {
                                ProcessPhoneExistJson(t);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            Log.e("activity_forget_pwd", "网络超时 : " + strMsg);
                            // A failed request shows the generic "request error" message; a reply
                            // that is not valid JSON is only logged and shows nothing.
                            handler.sendEmptyMessage(MESSAGE_ERROE);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void OnFail() {
            Log.e("activity_forget_pwd", "滑动验证失败");
        }
    }


    @Override
    public void onClick(View v) {
        // Only backBtn is handled: it returns to the number page and lowers step, and it hides
        // itself because it only belongs on later pages.
        switch (v.getId()) {
            case R.id.backBtn:
                backBtn.setVisibility(View.GONE);
                vf.showPrevious();
                step--;
                break;
        }
    }

    /**
     * An ok value of "1" means the number exists, so the flow goes on to fetch a send token; any
     * other value shows phone_not_exist.
     */
    private void ProcessPhoneExistJson(String t) throws JSONException {
        JSONObject father = new JSONObject(t);
        String ok = father.getString("ok");
        if (ok.equalsIgnoreCase("1")) {
            GetSendSMSToken();
        } else {//当手机号不存在的时候给出提示
            Message msg = Message.obtain();
            msg.what = MESSAGE_SHOW_ERROR_DIALOG;
            msg.obj = getString(R.string.phone_not_exist);
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds a request signature by taking the MD5 of "A" followed by the local date as yyyyMMdd
     * and then the current Unix time in seconds, and sends it together with those same seconds as
     * t.
     */
    private void GetSendSMSToken() {
        SimpleDateFormat simpleDateFormate = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis()); //获取当前时间
        String day = simpleDateFormate.format(date);    //将时间转化为字符串
        Log.e(TAG, "day : " + day);

        // The division turns milliseconds into whole seconds; for example, 1,700,000,000,999 ms
        // becomes 1,700,000,000.
        Long temp = System.currentTimeMillis() / 1000;//获取当前时间距1970年的秒数
        String timeStamp = temp.toString(); //将时间转化为字符串
        Log.e(TAG, "timeStamp : " + day);
        String rawSign = "A" + day + timeStamp;
        String md5 = MD5Util.getMD5(rawSign);
        Log.e(TAG, "md5 : " + md5);

        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("sign", md5);
        params.put("t", timeStamp);
        kjh.post("http://camera.service.example/user/gttk", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e(TAG, "获取发送SMS token json");
                try {
                    ProcessSMSTokenJson(t);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A reply that cannot be parsed counts as a failed code request, the same as a
                    // network failure.
                    handler.sendEmptyMessage(MESSAGE_CODE_ERROR);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                handler.sendEmptyMessage(MESSAGE_CODE_ERROR);
            }
        });
    }

    /**
     * Saves the token under SMSTokenKey and moves to the next page only when ok is "1"; otherwise
     * nothing changes on screen.
     */
    private void ProcessSMSTokenJson(String t) throws JSONException {
        JSONObject father = new JSONObject(t);
        String ok = father.getString("ok");
        if (ok.equalsIgnoreCase("1")) {
            String token = father.getString("token");
            preferencesUtil.setString("SMSTokenKey", token);
            handler.sendEmptyMessage(MESSAGE_SHOW_NEXT_STEP);
        }
    }

    /**
     * Only step 4 does anything: it schedules MESSAGE_EXIT for one second later so the screen
     * closes after a short pause.
     */
    private void RefreshStepLayout(int stepnow) {
        if (stepnow == 4) {
            handler.sendEmptyMessageDelayed(MESSAGE_EXIT, 1000);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Sends a code for the number on the code page. It returns early while a countdown is running,
     * and it sends nothing if the converted number is empty or differs from the one saved in
     * onNextStep.
     */
    public void SendSMS(View v) {
        Log.e(TAG, "发送短信");
        // While the countdown runs, if_countting is true, so repeated taps and the automatic call
        // from MESSAGE_SHOW_NEXT_STEP cannot send a second SMS.
        if (if_countting){
            Log.e(TAG, "倒计时没有结束，不允许点击");
            return;
        }

        String tel = telephone2.getText().toString().trim();
        String telephone = StringUtil.formatPhoneex(tel);
        if (TextUtils.isEmpty(telephone)) {
            Message msg = Message.obtain();
            msg.what = MESSAGE_SHOW_ERROR_DIALOG;
            msg.obj = getString(R.string.phone_formate_error);
            handler.sendMessage(msg);
            return;
        }
        String phoneTesting = preferencesUtil.getString("PhoneTesting", "");
        if (!phoneTesting.equalsIgnoreCase(telephone)) {
            Message msg = Message.obtain();
            msg.what = MESSAGE_SHOW_ERROR_DIALOG;
            msg.obj = getString(R.string.phone_not_same);
            handler.sendMessage(msg);
            return;
        }

        // A fresh timer runs the countdown task now and then every 1000 ms, using a start value of
        // 30 and the "countdown" label; onEventMainThread handles the events with that label.
        timer = new Timer();
        TimerTask countdownTask = new LoginCountDownTimerTask(30, new ReFreshUIMessage("countdown"));
        timer.schedule(countdownTask, 0 , 1000);

        preferencesUtil.getString("SMSTokenKey", "");

        // The countdown starts before the request, so the send button stays locked even if the
        // request fails.
        ApiUtils.SendCode(telephone, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("zwh", "短信获取成功");
                String ok = "";
                try {
                    JSONObject father = new JSONObject(responseInfo.result);
                    ok = father.getString("ok");
                    if (ok.equalsIgnoreCase("1")) {
                        String token = father.getString("token");
                        // The token returned here is the one VerifySMSCode later sends with the
                        // code, so a send must succeed before verification can work.
                        preferencesUtil.setString("LoginTokenKey", token);
                        String msg = father.getString("msg");
                        Message tem = Message.obtain();
                        tem.what = MESSAGE_SHOW_ERROR_DIALOG;
                        tem.obj = msg;
                        handler.sendMessage(tem);
                    } else {
                        String msg = father.getString("msg");
                        Message tem = Message.obtain();
                        tem.what = MESSAGE_SHOW_ERROR_DIALOG;
                        tem.obj = msg;
                        handler.sendMessage(tem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // ok is set only when "ok" parsed; if it was "1" but "token" or "msg" was
                    // missing, a fixed "SMS sent" text is shown instead of the server message.
                    if (ok.equalsIgnoreCase("1")) {
                        Message tem = Message.obtain();
                        tem.what = MESSAGE_SHOW_ERROR_DIALOG;
                        tem.obj = "短信发送成功";
                        handler.sendMessage(tem);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(MESSAGE_CODE_ERROR);
            }
        });
    }

    /**
     * Sends the phone number, the code and the LoginTokenKey token from the last successful send;
     * if the code or number is empty it shows no_kong and stops before making a request.
     */
    public void VerifySMSCode(View v) {
        String code = pwd2.getText().toString().trim();
        String telephone = telephone2.getText().toString().trim();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(telephone)) {
            Message msg = Message.obtain();
            msg.what = MESSAGE_SHOW_ERROR_DIALOG_VERCODE;
            msg.obj = getString(R.string.no_kong);
            handler.sendMessage(msg);
            return;
        }
        // Shows the progress notice while the request runs; the error cases and showErrorDialog
        // hide it again.
        messageNoti.setVisibility(View.VISIBLE);
        Log.d("zwh", "telephone");
        ApiUtils.VerfiLogin(StringUtil.formatPhoneex(telephone), code, preferencesUtil.getString("LoginTokenKey", ""), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "验证短信结果");
                try {
                    ProcessVeryfiCode(responseInfo.result, telephone);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(MESSAGE_VERIFY_CODE_ERROE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(MESSAGE_VERIFY_CODE_ERROE);
            }
        });
    }

    /**
     * If ok is "1", saves the returned user data, stores the optional realname fields under keys
     * that start with the tel value, and opens MainActivity; otherwise it shows the server's msg.
     */
    private void ProcessVeryfiCode(String t, String phone) throws JSONException {
        JSONObject father = new JSONObject(t);
        String ok = father.getString("ok");
        if (ok.equalsIgnoreCase("1")) {
            JSONObject data = father.getJSONObject("data");
            preferencesUtil.saveUserInfo(data, father, phone);
            if (data != null) {
                data.getString("id");
                String tel = data.getString("tel");
                data.getString("name");
                data.getInt("sex");
                data.getString("icon");

                // realname may be missing; getJSONObject throws in that case, so the catch sets
                // realdata to null and the realname fields are skipped.
                JSONObject realdata = null;
                try {
                    realdata = data.getJSONObject("realname");
                } catch (JSONException e) {
                    e.printStackTrace();
                    realdata = null;
                }
                //当有真实姓名这一项的时候 才保存
                if (realdata != null) {
                    String realname = realdata.getString("name");
                    String cardid = realdata.getString("cardid");
                    String payid = realdata.getString("payid");
                    String state = realdata.getString("state");
                    if (realname != null) {
                        // Keys combine the number and a field name; for tel 13800000000 the name
                        // is stored under "13800000000name".
                        preferencesUtil.setString(tel + "name", realname);
                    }
                    if (cardid != null) {
                        preferencesUtil.setString(tel + "cardid", cardid);
                    }
                    if (payid != null) {
                        preferencesUtil.setString(tel + "paytid", payid);
                    }
                    if (state != null) {
                        preferencesUtil.setString(tel + "state", state);
                    }
                }
            }
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
            return;
        } else {
            String msg = father.getString("msg");
            Message tem = Message.obtain();
            tem.what = MESSAGE_SHOW_ERROR_DIALOG;
            tem.obj = msg;
            handler.sendMessage(tem);
            return;
        }
    }

    public void ChangePwd(View v) {
    }

    private void ProcessResetPwd(String t) throws JSONException {
        JSONObject father = new JSONObject(t);
        String ok = father.getString("ok");
        if (ok.equalsIgnoreCase("1")) {
            handler.sendEmptyMessage(MESSAGE_SHOW_NEXT_STEP);
            return;
        }
        throw new JSONException("");
    }

    /**
     * EventBus calls this on the main thread for every ReFreshUIMessage; only events labelled
     * "countdown" are used, and their mode carries the seconds left.
     */
    public void onEventMainThread(ReFreshUIMessage event) {
        if (event.getLabel().equals("countdown")) {
            countdownEventHelper(event.getMode());
        }
    }

    /**
     * True while the resend countdown is showing; SendSMS reads it to refuse new sends.
     */
    private boolean if_countting = false;

    /**
     * A positive mode shows the seconds left, so 12 becomes "12s" in the identi_countdown text.
     * Zero or less stops and clears the timer, puts back the id_code label and allows sending
     * again.
     */
    private void countdownEventHelper(int mode) {
        if (mode > 0) {
            String left = Integer.toString(mode) + "s";
            tv_send_code.setText(getResources().getString(R.string.identi_countdown, left));

            if_countting = true;
        } else {
            if (null != timer) {
                timer.cancel();
                timer = null;
                Log.d("activity_login", "timer停掉");
            }

            tv_send_code.setText(getResources().getString(R.string.id_code));
            if_countting = false;

        }
    }

    /**
     * Pressing Enter (on key down) in the number field runs onNextStep and opens the keyboard on
     * the code field. Returning false lets the key event continue to its normal handling.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int keyaction = event.getAction();
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyaction == KeyEvent.ACTION_DOWN) {
                onNextStep(null);
                KeyboardUtil.openKeyboard(activity_forget_pwd.this, pwd2);
            }
            return false;
        }
    };

    /**
     * Goes to activity_rewrite_login and closes this screen, so back does not return to this one.
     */
    public void back(View v) {
        Intent intent = new Intent();
        intent.setClass(this, activity_rewrite_login.class);
        startActivity(intent);
        this.finish();

    }

}
