/*
 * Shows the account's bound cameras in a grid and keeps their online flags current. Each onResume
 * fetches the bound list, caches the raw JSON in preferences and the parsed result in
 * VLCApplication, then hands the JSON to the handler. The handler refills boundCameras and calls
 * getDeviceStatus. That status query posts a DeviceStatusEvent for each returned device, and this
 * same screen receives those events to set is_online. Tapping a type 1 entry or the add button
 * opens activity_bind_auth when the dashcam is connected, and the connection guide otherwise.
 */
package com.lanbetro.tv.Carcam.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.device.adapter.GridDeviceAdapter;
import com.lanbetro.tv.Carcam.ui.device.entity.DeviceStatusEvent;
import com.lanbetro.tv.Carcam.ui.device.entity.MineDevice;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice.MyCamera;
import com.lanbetro.tv.Carcam.ui.device.entity.OnlineDeviceResult;
import com.lanbetro.tv.Carcam.ui.device.entity.PostDeviceCidsJson;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class activity_grid_device extends BaseActivity {
	@BindView(id = R.id.backIv)
	private RelativeLayout backIv;
	@BindView(id = R.id.rightBtn)
	private RelativeLayout rightBtn;
	private TextView titleTv;
	@BindView(id = R.id.deviceGridview)
	private GridView deviceGridview;
	private GridDeviceAdapter adapter;
	/**
	 * Single list instance shared with GridDeviceAdapter; every update changes it in place and
	 * then notifies the adapter.
	 */
	private List<MyCamera> boundCameras;
	private PreferencesUtil preferencesUtil;
	@BindView(id = R.id.pb_loading_iamge)
	ProgressBar progressBar;
	@BindView(id = R.id.addBtn)
	private Button addBtn;
	/**
	 * Read from the "currentIndex" extra and passed unchanged to Connect_Guid_Activity.
	 */
	private int nCurItem=0;
	/**
	 * Runs on the main thread: 1 hides the spinner after a failed or empty fetch, 2 redraws after
	 * a removal, and 6 applies a fetched list and starts the status query.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 6:
				String jsonString = msg.getData().getString("json");
				if (jsonString != null) {
					MyDevice result = JSON.parseObject(jsonString, MyDevice.class);
					if (result != null && result.camera != null) {
						// Clearing and refilling keeps the same list instance the adapter holds.
						// A reply with no camera list leaves the previous entries on screen.
						boundCameras.clear();
						boundCameras.addAll(0, result.camera);
					}
					Log.d("zwh", "返回设备数量：" + boundCameras.size());
					adapter.notifyDataSetChanged();
				}
				// Runs even when the reply had no cameras. It queries the devices stored in
				// VLCApplication rather than boundCameras, so if the latest reply lacked data, it
				// uses the devices saved by an earlier fetch.
				getDeviceStatus();
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_grid_device);
	}

	@Override
	public void initData() {
		super.initData();
		EventBus.getDefault().register(this);
		nCurItem = getIntent().getIntExtra("currentIndex", 0);
		backIv.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		titleTv = findViewById(R.id.titleTv);
		titleTv.setText("远程监控设备");
		addBtn.setOnClickListener(this);
		progressBar.setVisibility(View.VISIBLE);
		if (boundCameras == null) {
			boundCameras = new ArrayList<MyCamera>();
		}
		adapter = new GridDeviceAdapter(this, boundCameras);
		deviceGridview.setAdapter(adapter);
		// Only entries with type 1 react to taps; a tap on any other camera does nothing here.
		deviceGridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCamera camera=boundCameras.get(position);
				if (boundCameras.get(position).type == 1) {
					// The posted event reaches this screen's own BusEvent handler, which clicks
					// rightBtn to schedule the guide; after that the screen finishes.
					if (!Constant.CarRecordContant.bConnected) {
						EventBus.getDefault().post(new BusEvent("bing_failure_device"));
						finish();
					}else {
						Intent intent = new Intent(activity_grid_device.this, activity_bind_auth.class);
						startActivity(intent);
					}
				
				}

			}
		});

	}
	// 获取设备状态
	private void getDeviceStatus() {
		if (VLCApplication.getInstrance().getMyDevice() != null) {
			List<MyCamera> cameras = VLCApplication.getInstrance().getMyDevice().camera;
			// The array is sized to the camera list: for example, hwcids "1001" and "1002" give
			// {1001, 1002}. Every hwcid must parse as a long.
			long[] cids = new long[cameras != null ? cameras.size() : 0];
			if (cameras != null && cameras.size() > 0) {
				int i = 0;
				for (MyCamera c : cameras) {
					cids[i] = Long.parseLong(c.hwcid);
					i++;
				}
				PostDeviceCidsJson j = new PostDeviceCidsJson();
				j.cids = cids;
				String json = JSON.toJSONString(j);
				// Sends the sign from the stored device data together with the serialized cids;
				// nothing is requested when the stored camera list is empty or null.
				ApiUtils.getDevicesStatus(VLCApplication.getInstrance().getMyDevice().data.sign, "20", "1", json, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("zwh", "获取羚羊云设备列表成功---------------" + responseInfo.result);
						OnlineDeviceResult result = JSON.parseObject(responseInfo.result, OnlineDeviceResult.class);
						// 判断是否有返回在线设备数据
						if (result != null) {
							if (result.devices != null && result.devices.size() > 0) {
								for (MineDevice mineDevice : result.devices) {
									//筛选设备
									if (mineDevice.state == 1 ||mineDevice.state == 4) {
										//在线
										EventBus.getDefault().post(new DeviceStatusEvent(mineDevice.cid, true));
									}else {
										//不在线
										EventBus.getDefault().post(new DeviceStatusEvent(mineDevice.cid, false));
									}
								
								}
							
							}
						}
					}
					// A failed status query leaves the current online flags as they were.
					@Override
					public void onFailure(HttpException error, String msg) {
				
					}
				});
			}
		}
	}

	public void onEventMainThread(BusEvent event) {
		if (event != null) {
			if (event.getText().equalsIgnoreCase("unbing_online_device")) {
				handler.sendEmptyMessage(3);
			}
			else if (event.getText().equalsIgnoreCase("bing_online_device")) {
				finish();
			}
			else if (event.getText().equalsIgnoreCase("wificonnected")) {
					finish();
			}
			else if (event.getText().equalsIgnoreCase("bing_failure_device")) {
				// Reuses the rightBtn click path, so this event and the title-bar button share the
				// delayed guide launch.
				rightBtn.performClick();
			}
			
		}
	}

	/**
	 * Removes the first entry with a matching hwsn. If none matches, i ends at boundCameras.size() and
	 * nothing is removed.
	 */
	public void onEventMainThread(MyCamera device) {
		if (device != null) {
			int i = 0;
			for (MyCamera c : boundCameras) {
				if (c.hwsn.equals(device.hwsn)) {
					break;
				}
				++i;
			}
			if (i < boundCameras.size()) {
				boundCameras.remove(i);
			}
			// The redraw is requested even when no entry matched.
			handler.sendEmptyMessage(2);
			return;

		}
	}
	// 设备状态更新了,改变设备状态
	public void onEventMainThread(DeviceStatusEvent device) {

		Log.d("zwh", "收到状态=" + device.cid + device.isOnline);
		for (MyCamera c : boundCameras) {
			// Matches the event's cid against hwcid and updates every entry that has it.
			if (device.cid.equals(c.hwcid)) {
				c.is_online = device.isOnline;
			}
		}
		adapter.setCameras(boundCameras);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on each resume makes the list reflect the server again after returning from
		// activity_bind_auth or the guide.
		reFreshList();
	}

	public void reFreshList() {
		if (preferencesUtil == null) {
			preferencesUtil = new PreferencesUtil(this);
		}
		if (handler != null) {
			// 请求绑定列表
			ApiUtils.getbindMachineList(preferencesUtil.getString("token", null), new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 返回绑定设备结果
					if (responseInfo != null && responseInfo.result != null) {
						String json = responseInfo.result;
						// The raw reply is cached under "currentDeviceJson" before parsing, so it
						// is saved even when it holds no device data.
						preferencesUtil.setString("currentDeviceJson", json);
						Log.d("zwh", "请求设备列表返回结果" + json);
						MyDevice result = JSON.parseObject(responseInfo.result, MyDevice.class);
						// 返回正常的设备数据集合
						if (result != null && result.data != null) {
							// VLCApplication is updated only when the reply has data, because
							// getDeviceStatus reads both the camera list and the sign from there.
							VLCApplication.getInstrance().setMyDevice(result);
						}
						Message message = new Message();
						message.what = 6;
						Bundle b = new Bundle();
						b.putString("json", json);
						message.setData(b);
						// The JSON is parsed again in message 6 on the main thread, which is the
						// only place boundCameras and the adapter are changed after a fetch.
						handler.sendMessage(message);
						return;
					}
					handler.sendEmptyMessage(1);

				}
				@Override
				public void onFailure(HttpException e, String s) {
					Log.d("zwh", "在线设备请求失败：");
					handler.sendEmptyMessage(1);

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.rightBtn:
			// Waits 1000 ms on a worker thread before starting Connect_Guid_Activity, so the
			// launch can come after this screen has finished. Exceptions during the wait or the
			// launch are swallowed.
			new Thread() {
				@Override
				public void run() {
					try {
						System.gc();
						Thread.sleep(1000);
						Intent intent = new Intent(activity_grid_device.this, Connect_Guid_Activity.class);
						intent.putExtra("currentIndex", nCurItem);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}.start();
			break;
		case R.id.addBtn:
			// The same connection check as a tap on a type 1 grid entry.
			if (!Constant.CarRecordContant.bConnected) {
				EventBus.getDefault().post(new BusEvent("bing_failure_device"));
				finish();
			}else {
				Intent intent = new Intent(this, activity_bind_auth.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

}
