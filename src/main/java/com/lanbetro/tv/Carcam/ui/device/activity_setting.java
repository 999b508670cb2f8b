/*
 * Settings screen for one bound device, named by the intent extra "sn": it lists that device's
 * family members in a grid and unbinds the device. It also adds a member from a scanned code and
 * saves three per-user switches. initData restores the switches from preferences keyed by userid
 * plus switch name. It then fills the list from the cached "currentDeviceJson", filtered by sn,
 * and appends an add tile of type 1 that stays last. Tapping the tile starts the scanner with
 * request code 100, and onActivityResult sends the scanned pair to the server and inserts the
 * member before the tile. Unbind responses arrive on network callbacks and are routed through
 * handler as message 0, 1 or 2.
 */
package com.lanbetro.tv.Carcam.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.zxing.camera.MipcaActivityCapture;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.device.adapter.PersonAdapter;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;
import com.lanbetro.tv.Carcam.ui.device.entity.Person;
import com.lanbetro.tv.Carcam.ui.tab.view.GridViewEx;
import com.lanbetro.tv.Carcam.ui.traffic.entity.ResultOk;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class activity_setting extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(id = R.id.titleTv)
    TextView title;
    @BindView(id = R.id.unbind)
    Button unbindBtn;

    @BindView(id = R.id.gswitch)
    CheckBox gSwitch;
    @BindView(id = R.id.aswitch)
    CheckBox aSwitch;
    @BindView(id = R.id.pswitch)
    CheckBox pSwitch;
    @BindView(id = R.id.gridview)
    GridViewEx gridViewEx;

    /**
     * Shared with the adapter; new members are inserted before the last element, the add tile.
     */
    private List<Person> persons;
    /**
     * Device serial from the intent; it filters the cached members and is sent with the unbind and
     * add requests.
     */
    private String sn;
    private String owner;

    /**
     * Prefix of the switch preference keys; when no userid is stored, string concatenation turns
     * null into the text "null" inside each key.
     */
    private String userid = null;


    private PersonAdapter adapter;

    private PreferencesUtil preferencesUtil;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_monitor_setting);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.person_setting));

        persons = new ArrayList<>();
        adapter = new PersonAdapter(this, persons);
        gridViewEx.setAdapter(adapter);


        unbindBtn.setOnClickListener(this);
        gSwitch.setOnCheckedChangeListener(this);
        aSwitch.setOnCheckedChangeListener(this);
        pSwitch.setOnCheckedChangeListener(this);


        preferencesUtil = new PreferencesUtil(this);
        userid = preferencesUtil.getString("userid", null);
        // The default of 1 means a switch starts checked when nothing is stored for this user.
        int aValue = preferencesUtil.getInt(userid + "aswitch", 1);
        int pValue = preferencesUtil.getInt(userid + "pswitch", 1);
        int gValue = preferencesUtil.getInt(userid + "gswitch", 1);


        sn = getIntent().getStringExtra("sn");
        owner = getIntent().getStringExtra("owner");

        if (aValue == 1) {
            aSwitch.setChecked(true);
        } else {
            aSwitch.setChecked(false);
        }
        if (gValue == 1) {
            gSwitch.setChecked(true);
        } else {
            gSwitch.setChecked(false);
        }
        if (pValue == 1) {
            pSwitch.setChecked(true);
        } else {
            pSwitch.setChecked(false);
        }

        String json = preferencesUtil.getString("currentDeviceJson", null);
        Log.d("zwh", "请求设备列表返回结果" + json);
        MyDevice result = JSON.parseObject(json, MyDevice.class);
        // A missing cache or an empty family leaves only the add tile in the grid.
        if (result != null && result.family != null && result.family.size() > 0) {
            for (Person p : result.family) {
                // Only members whose hwsn equals this device's sn are listed.
                if (sn.equals(p.hwsn)) {//当前设备
                    persons.add(p);
                }
            }
        }

        // 末尾的“添加”项
        Person p = new Person();
        // Type 1 marks the add tile; onItemClick tests it, and the member objects created
        // elsewhere here do not set it.
        p.type = 1;
        persons.add(p);
        adapter.setPersons(persons);
        adapter.notifyDataSetChanged();


        gridViewEx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Person p = persons.get(position);
                // Tapping a member tile does nothing; only the add tile opens the scanner.
                if (p.type == 1) {
                    Intent it = new Intent(activity_setting.this, MipcaActivityCapture.class);
                    // Request code 100 is matched in onActivityResult.
                    startActivityForResult(it, 100);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.unbind:
                PreferencesUtil preferencesUtil = new PreferencesUtil(this);
                // The callback runs off the UI flow, so each outcome is sent to handler instead of
                // touching views.
                ApiUtils.unBindMachine(preferencesUtil.getToken(), sn, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("zwh", responseInfo.result);
                        ResultOk resultOk = null;
                        try {
                            // A parse error leaves resultOk null, which falls to message 2.
                            resultOk = JSON.parseObject(responseInfo.result, ResultOk.class);
                        } catch (JSONException e) {
                        }
                        if (resultOk != null) {
                            // ok == 1 sends message 0; otherwise the server's msg text travels in
                            // the bundle under "msg" as message 1.
                            if (resultOk.ok == 1) {
                                handler.sendEmptyMessage(0);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", resultOk.msg);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("zwh", "解除绑定失败");
                        handler.sendEmptyMessage(2);
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; the scanner returns its text in the "zcode" extra.
        if (requestCode == 100 && resultCode == -1 && data != null) {
            String barcode = data.getStringExtra("zcode");
            if (!StringUtil.isEmpty(barcode)) {
                Log.d("zwh", "扫码结果：" + barcode);
                Toast.makeText(this, "扫码结果：" + barcode, Toast.LENGTH_SHORT).show();
                String token = preferencesUtil.getString("token", null);
                // Example: "abc,Tom" sends "abc" and "Tom", and "Tom" becomes the shown name; a
                // code without a comma is ignored silently, and parts after the second are
                // dropped.
                String[] userinfos = barcode.split(",");
                if (userinfos.length < 2) {
                    return;
                }
                ApiUtils.addPersion(token, sn, userinfos[0], userinfos[1], new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.d("zwh", "设备添加亲友成功" + result);
                        // An added member shows before the add tile.
                        ResultOk resultOk = null;
                        try {
                            resultOk = JSON.parseObject(result, ResultOk.class);
                        } catch (JSONException e) {
                        }
                        if (resultOk != null && resultOk.ok == 1) {
                            Person p = new Person();
                            p.name = userinfos[1];
                            p.hwsn = sn;
                            // Example: [A, add] has size 2, so the insert is at index 1, giving
                            // [A, new, add].
                            persons.add(persons.size() - 1, p);
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String prompt) {
                        Log.d("zwh", "设备添加亲友失败");
                    }
                });

            }
        }
    }

    /**
     * Runs the UI side of unbind results; msg.what 0 means success, 1 a server refusal with its
     * message, and 2 a network or parse failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://解除绑定成功
                    Log.d("zwh", "已解除绑定");
                    Toast.makeText(activity_setting.this, "已解除绑定", Toast.LENGTH_SHORT).show();
                    // Two events are posted, a tag and a MyCamera carrying sn, before the screen
                    // closes.
                    EventBus.getDefault().post(new BusEvent("unbing_online_device"));

                    EventBus.getDefault().post(new MyDevice.MyCamera(sn));

                    activity_setting.this.finish();
                    break;
                case 1://解除绑定失败
                    Log.d("zwh", "解除失败");
                    Bundle bundle = msg.getData();
                    // With no bundle the toast is empty; with a missing or null "msg" the default
                    // failure text is used.
                    String resultMsg = "";
                    if (bundle != null) {
                        resultMsg = bundle.getString("msg", "解除绑定失败");
                    }
                    Toast.makeText(activity_setting.this, resultMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity_setting.this, "解除绑定失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each switch immediately writes 1 or 0 under the same userid-prefixed key that initData
        // reads.
        switch (compoundButton.getId()) {
            case R.id.gswitch:
                if (b) {
                    preferencesUtil.setInt(userid + "gswitch", 1);
                } else {
                    preferencesUtil.setInt(userid + "gswitch", 0);
                }
                Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.aswitch:
                if (b) {
                    preferencesUtil.setInt(userid + "aswitch", 1);
                } else {
                    preferencesUtil.setInt(userid + "aswitch", 0);
                }
                Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.pswitch:
                if (b) {
                    preferencesUtil.setInt(userid + "pswitch", 1);
                } else {
                    preferencesUtil.setInt(userid + "pswitch", 0);
                }
                Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
