/*
 * Checks a verification code with the connected dashcam before registering the device with the
 * server. initData binds to TCPCommService through the TCPService connection and collects the
 * token, MAC address, SSID, IMEI and product model. The play button asks the dashcam to play a
 * code, and the bind button sends the typed code over TCP. The dashcam's reply arrives as a
 * BusEvent; a passing reply sends handler message 0, which calls bindMachine and, on ok == 1,
 * posts "bing_online_device" before closing.
 */
package com.lanbetro.tv.Carcam.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.traffic.entity.ResultOk;

import de.greenrobot.event.EventBus;

public class activity_bind_auth extends BaseActivity {
	@BindView(id = R.id.deviceEdt)
	private EditText deviceEdt;
	@BindView(id = R.id.bindBtn)
	private Button bindBtn;
	@BindView(id = R.id.titleTv)
	private TextView titleTv;
	@BindView(id = R.id.verifyView)
	private RelativeLayout verifyView;
	@BindView(id = R.id.playBtn)
	private Button playBtn;
	@BindView(id = R.id.wifiname)
	private TextView wifiname;

	/**
	 * ServiceConnection handed to bindService in goBind and released in onDestroy; both click
	 * handlers reach the TCP service through it.
	 */
	private TCPService TCPService;
	private PreferencesUtil preferencesUtil;
	/**
	 * token through hw are read once in initData and sent unchanged by bindMachine; sn and hw are
	 * copied from static fields of TCPCommService, so they hold whatever the service had when this
	 * screen opened.
	 */
	private String token;
	private String mac;
	private String sn;
	private String name;
	private String hw;
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_bind_auth);
	}
	@Override
	public void initData() {
		super.initData();
		EventBus.getDefault().register(this);
		TCPService = new TCPService();
		// bindService returns before the connection exists, so the TCP service is reachable only
		// after Android has delivered the connection.
		goBind();
		titleTv.setText("语音验证");
		bindBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		findViewById(R.id.closeBtnEx).setOnClickListener(this);
		preferencesUtil = new PreferencesUtil(this);
		token = preferencesUtil.getString("token", null);
		mac = NetUtil.getLocalMacAddress(this);
		sn = TCPCommService.IMEI;
		name = NetUtil.getSSID(this);
		hw = TCPCommService.ProductModel;
		Log.d("zwh", "需要绑定的设备是：" + hw + "--name=" + name + "--sn=" + sn + "--mac=" + mac);
		wifiname.setText(name);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(TCPService);
		EventBus.getDefault().unregister(this);
	}
	@SuppressWarnings("static-access")
	public void onEventMainThread(BusEvent event) {
		if (event != null) {
			if (event.getText().equalsIgnoreCase("setfunc_monitor_auth_reply")) {
				//验证码结果：1错误，其他正确
				int result = event.getCommandreply();
				if (result == 1) {
					Toast.makeText(this, "验证码错误", Toast.LENGTH_LONG).show();
				}else {
					handler.sendEmptyMessage(0);
					Log.d("zwh", "验证码成功--开始提交绑定信息");
				}
			}

		}
	}
	// 绑定TCP通信服务
	private void goBind() {
		Intent service = new Intent(activity_bind_auth.this, TCPCommService.class);
		bindService(service, TCPService, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Handles message 0 only, submitting the collected fields to bindMachine. Every parsed reply
	 * closes the screen, and ok == 1 also posts "bing_online_device" so that activity_grid_device
	 * closes too. A transport failure only shows a toast and leaves this screen open for another
	 * try.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Log.d("zwh", "提交绑定信息----------------");
				ApiUtils.bindMachine(token, sn, mac, name, hw, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("zwh", responseInfo.result);	
						ResultOk resultOk = JSON.parseObject(responseInfo.result, ResultOk.class);
						if (resultOk!=null) {
							if (resultOk.ok == 1) {
								Log.d("zwh", "绑定成功----------------");
								EventBus.getDefault().post(new BusEvent("bing_online_device"));
								finish();
							}else {
								Toast.makeText(activity_bind_auth.this, resultOk.msg, Toast.LENGTH_SHORT).show();
								finish();
							}
						}else {
							Toast.makeText(activity_bind_auth.this, "绑定失败", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(activity_bind_auth.this, "请求异常", Toast.LENGTH_SHORT).show();
					}
				});
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.playBtn:
			//发送请求播放验证码
			if (TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_BIND_DEVICE_AUTH_5)) {
				Log.d("zwh", "播放验证码成功");
				Toast.makeText(this, "您的验证码为", Toast.LENGTH_SHORT).show();
			}else {
				Log.d("zwh", "播放验证码失败");
			}
			
			break;
		case R.id.closeBtnEx:
			finish();
			break;
		case R.id.bindBtn:
			// Trimmed so that whitespace alone counts as empty; the number goes to the dashcam,
			// and its answer comes back through onEventMainThread.
			String verifyCode = deviceEdt.getText().toString().trim();
			if (StringUtil.isEmpty(verifyCode)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			}else {
				Log.d("zwh", "输入的验证码是"+verifyCode);
				TCPService.getmTCPCommService().SendToCarcamMonitorAuthDigit(Integer.parseInt(verifyCode));
			}
			break;
		default:
			break;
		}
	}

}
