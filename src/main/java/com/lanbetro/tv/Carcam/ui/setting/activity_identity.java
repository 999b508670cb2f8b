/*
 * Collects a real name, an ID number and a payout account, checks them, uploads them with the
 * user's token and caches them per phone number. initData wires the views and limits the name
 * field to Chinese characters. It also lets a picker dialog switch between the 支付宝 account field
 * and the bank card field, and prefills everything from preferences. The save button in onClick
 * runs the checks in order and calls ApiUtils.upBankInfo. The callback passes a 0 or 1 to the
 * handler, which shows the result, stores the values only on 1, and closes the screen in both
 * cases.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.view.CleanableEditText;
import com.lanbetro.tv.Carcam.ui.view.dialog.ZhiFuDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class activity_identity extends BaseActivity {
    CleanableEditText nameedt;
    CleanableEditText identityEdt;
    /**
     * zhifubaoEdt and bankEdt both hold the payout account, but only one is visible at a time;
     * zhifubaotv's label text decides which one is validated, sent and saved.
     */
    CleanableEditText zhifubaoEdt;
    CleanableEditText bankEdt;
    private PreferencesUtil preferencesUtil;
    private RelativeLayout rightTvBtn;

    /**
     * zhifubaotv's text is the payout type state: onClick and the handler both test it for 支付宝
     * instead of keeping a separate flag.
     */
    private TextView right_text,zhifubaotv,titleTv;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_identity);
    }

    @Override
    public void initData() {
        super.initData();
        // Every key this screen reads or writes starts with getPhone(), so each phone number keeps
        // its own saved name, ID and payout data.
        preferencesUtil=new PreferencesUtil(this);

        zhifubaotv=findViewById(R.id.zhifubaotv);
        identityEdt=findViewById(R.id.identityedt);
        nameedt=findViewById(R.id.nameedt);

        bankEdt=findViewById(R.id.bankEdt);
        zhifubaoEdt=findViewById(R.id.zhifubaoEdt);

        rightTvBtn=findViewById(R.id.rightTvBtn);
        rightTvBtn.setVisibility(View.VISIBLE);
        rightTvBtn.setOnClickListener(this);
        right_text=findViewById(R.id.right_text);
        right_text.setText("保存");
        titleTv=findViewById(R.id.titleTv);
        titleTv.setText("领奖身份验证");


        nameedt.addTextChangedListener(new TextWatcher() {
            // tmp holds the text from before each edit, so afterTextChanged can tell a real change
            // from a pass where the text stayed the same.
            String tmp="";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tmp = s.toString();
            }
            public void afterTextChanged(Editable s){
                String str = s.toString();
                // Any change is filtered: typing "张a" keeps only "张", because non-Chinese
                // characters are dropped rather than rejected.
                if (!str.equals(tmp)){
                    StringBuffer sb = new StringBuffer();
                    for (int i=0;i<str.length();i++){
                        if (StringUtil.isContainChinese(str.charAt(i)+"")){
                            // Once six Chinese characters are collected the pass ends, and the
                            // field is rewritten with those six.
                            if (sb.toString().length()>=6){
                                break;
                            }else {
                                sb.append(str.charAt(i));
                            }
                        }
                    }
                    tmp =sb.toString();
                    // setText runs this watcher again; beforeTextChanged then stores the
                    // pre-filter text, the nested pass filters the already filtered string to the
                    // same result, and the next round stops because before and after text match.
                    nameedt.setText(tmp);
                    // The caret goes to the end, because setText would otherwise leave it at the
                    // start.
                    nameedt.setSelection(tmp.length());
                }

            }
        });
        zhifubaotv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap; the OK listener reads this instance's
                // selection.
                final ZhiFuDialog d=new ZhiFuDialog(activity_identity.this);
                d.show();
                d.getOkBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        // An empty selection leaves the label and both fields as they were.
                        if(!StringUtil.isEmpty(d.getSelString())){
                            // The label becomes the selection plus ":", the same form as the
                            // stored paytype default "支付宝:".
                            zhifubaotv.setText(d.getSelString()+":");
                            if(d.getSelString().contains("支付宝")){
                                zhifubaoEdt.setVisibility(View.VISIBLE);
                                bankEdt.setVisibility(View.GONE);
                            }else{
                                zhifubaoEdt.setVisibility(View.GONE);
                                bankEdt.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });

        //设置默认值
        String realname =preferencesUtil.getString(preferencesUtil.getPhone()+"name", null);
        // Saved values are restored only when non-empty, so the layout's hints show on a first
        // visit.
        if(!StringUtil.isEmpty(realname)){
            nameedt.setText(realname);
        }
        String paytid =preferencesUtil.getString(preferencesUtil.getPhone()+"paytid", null);
        if(!StringUtil.isEmpty(paytid)){
            // The one saved account is written into both fields, so whichever field is visible
            // shows it.
            zhifubaoEdt.setText(paytid);
            bankEdt.setText(paytid);
        }
        String cardid =preferencesUtil.getString(preferencesUtil.getPhone()+"cardid", null);
        if(!StringUtil.isEmpty(cardid)){
            identityEdt.setText(cardid);

        }
        // With nothing stored, the payout type defaults to "支付宝:".
        String payType=preferencesUtil.getString(preferencesUtil.getPhone()+"paytype", "支付宝:");
        // The label and visible field are restored only when a saved ID number exists; otherwise
        // the layout's initial label and fields stay.
        if(!StringUtil.isEmpty(cardid)){
            zhifubaotv.setText(payType);
            // The saved payout type's field is the one shown, as the picker shows it.
            if(!payType.contains("支付宝")){
                zhifubaoEdt.setVisibility(View.GONE);
                bankEdt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Checks run in order, and each failure shows a toast and breaks out of the switch, so
            // no request is sent until all of them pass.
            case R.id.rightTvBtn:

                if(!StringUtil.checkNameChese(nameedt.getText().toString().trim())){
                    Toast.makeText(this,"只能输入汉字",Toast.LENGTH_SHORT).show();
                    break;
                }
                // This counts bytes in the platform's UTF-8 default, where a Chinese character is
                // three bytes: one character gives 3 and fails, two give 6 and pass.
                if(nameedt.getText().toString().trim().getBytes().length<4){
                    Toast.makeText(this,"至少需要2个汉字",Toast.LENGTH_SHORT).show();
                    break;
                }
                String identity=identityEdt.getText().toString().trim();
                Log.d("zwh","身份证"+identity.length());
                // Only the length is checked here, 15 or 18; the digits and the check character
                // are not examined.
                if(identity.length()==15||identity.length()==18) {

                }else{
                    Toast.makeText(this,"请输入15位或18位身份证号码",Toast.LENGTH_SHORT).show();
                    break;
                }
                String pid = null;
                // The payout type comes from the label text set by the picker or restored from
                // preferences.
                if(zhifubaotv.getText().toString().contains("支付宝")){
                    // A 支付宝 account passes if StringUtil accepts it as either a mobile number or
                    // an email address.
                    if(StringUtil.isMobileNO(zhifubaoEdt.getText().toString().trim())||StringUtil.isEmail(zhifubaoEdt.getText().toString().trim())){
                        pid=zhifubaoEdt.getText().toString().trim();
                    }else{
                        Toast.makeText(this,"请输入手机号或邮箱",Toast.LENGTH_SHORT).show();
                        break;
                    }

                }else{
                    String  banktv=bankEdt.getText().toString().trim();
                    // A bank card passes on length alone, 16 or 21 characters.
                    if(banktv.length()==16||banktv.length()==21) {

                    }else{
                        Toast.makeText(this,"请输入16或21位银行卡卡号",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    pid=bankEdt.getText().toString().trim();
                }

                // The name, ID and account are sent trimmed, the same values the handler later
                // stores.
                ApiUtils.upBankInfo(preferencesUtil.getToken(), nameedt.getText().toString().trim(), identity, pid, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("zwh", "提交保存获取：" + responseInfo.result);
                        try {
                            JSONObject father = new JSONObject(responseInfo.result);
                            // getString throws JSONException if "ok" is missing, which goes to the
                            // catch and reports failure.
                            String ok = father.getString("ok");
                            // msgs is taken from the response before ok is tested, so a rejected
                            // save shows the server's message.
                            msgs = father.getString("msg");
                            // Only "1", case ignored, counts as success; any other value posts 0.
                            if (ok.equalsIgnoreCase("1")) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(0);
                            }

                        } catch (JSONException e) {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        handler.sendEmptyMessage(0);
                    }
                });

                break;
            default:
                break;

        }
    }
    /**
     * Message shown on a failure; it starts as the default text and is replaced by the server's
     * "msg" when the response has one.
     */
    String msgs="保存失败";
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so toasts and finish run there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failure also calls finish, so the screen closes and nothing is stored.
                case 0:
                    if(!StringUtil.isEmpty(msgs)){
                        Toast.makeText(activity_identity.this,msgs,Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(activity_identity.this,"保存失败",Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                case 1:
                    Toast.makeText(activity_identity.this,"保存成功",Toast.LENGTH_SHORT).show();
                    // Name and ID are saved only after the server accepts them, under the
                    // per-phone keys read in initData.
                    preferencesUtil.setString(preferencesUtil.getPhone()+"name", nameedt.getText().toString().trim());
                    preferencesUtil.setString(preferencesUtil.getPhone()+"cardid", identityEdt.getText().toString().trim());


                    if(zhifubaotv.getText().toString().contains("支付宝")){
                        preferencesUtil.setString(preferencesUtil.getPhone()+"paytype", "支付宝:");
                        preferencesUtil.setString(preferencesUtil.getPhone()+"paytid", zhifubaoEdt.getText().toString().trim());
                    }else{
                        // For a non-支付宝 choice, the label text itself is stored as paytype, so the
                        // next visit finds no 支付宝 in it and shows the bank field.
                        String pay=zhifubaotv.getText().toString();
                        preferencesUtil.setString(preferencesUtil.getPhone()+"paytype", pay);
                        preferencesUtil.setString(preferencesUtil.getPhone()+"paytid", bankEdt.getText().toString().trim());

                    }
                    finish();
                    break;
            }
        }
    };
}
