/*
 * Lets the user pick one of three gesture trigger levels for the connected device and shows a
 * single marker on the chosen row. onCreate registers for EventBus events, builds the views from
 * the stored level and binds the TCP service. A click sends the level and remembers it in
 * temp_level. The reply event then either saves that level and redraws, or redraws from the saved
 * value. onDestroy unregisters and unbinds in the same pairing.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势触发灵敏度
 */
public class activity_gesture_fazhi extends Activity implements View.OnClickListener {
	private final String TAG = activity_gesture_fazhi.class.getSimpleName();
	private RelativeLayout container_high;
	private RelativeLayout container_medium;
	private RelativeLayout container_low;
	private ImageView iv_high;
	private ImageView iv_medium;
	private ImageView iv_low;
	
	/**
	 * The levels sent to the device are stored as "0", "1" and "2" under gesture_trigger_level,
	 * and initViews and reFreshUI map them back to iv_low, iv_medium and iv_high.
	 */
	private final int new_level_high=2;
	private final int new_level_medium=1;
	private final int new_level_low=0;
	/**
	 * This is the pending level: it is written to preferences only when a success reply arrives,
	 * so a failure reply keeps the previously stored level.
	 */
	private int temp_level=new_level_medium;

	private PreferencesUtil preferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_fazhi);
		EventBus.getDefault().register(this);
		initViews();
		please_connect_machine=getResources().getString(R.string.please_connect_machine);
		// The same TCPService instance must be passed to both bindService and unbindService, so it
		// is kept as a field.
		TCPService = new TCPService();
		GobindService();
	}

	private TCPService TCPService;
	public void back(View V){
		finish();
	}

	private Dialog dialog;
	private String please_connect_machine;
	/**
	 * changeSensible walks this list, so every marker image must be added here for the
	 * one-marker-visible rule to hold.
	 */
	private List<ImageView> views = new ArrayList<>();

	private void initViews() {
		preferencesUtil = new PreferencesUtil(activity_gesture_fazhi.this);
		iv_high = findViewById(R.id.iv_high);
		iv_medium = findViewById(R.id.iv_medium);
		iv_low = findViewById(R.id.iv_low);
		views.add(iv_high);
		views.add(iv_medium);
		views.add(iv_low);
		TextView titleTv=findViewById(R.id.titleTv);
		titleTv.setText(getResources().getString(R.string.machine_gesture_trigger));
		container_high = findViewById(R.id.container_high);
		container_medium = findViewById(R.id.container_medium);
		container_low = findViewById(R.id.container_low);
		container_high.setOnClickListener(this);
		container_medium.setOnClickListener(this);
		container_low.setOnClickListener(this);
		// A missing value, or any string other than "0", "1" or "2", shows the medium marker.
		String gesture_trigger_level = preferencesUtil.getString("gesture_trigger_level", null);
		if(gesture_trigger_level!=null){
			if(gesture_trigger_level.equals("0"))
				changeSensible(iv_low);
			else if(gesture_trigger_level.equals("1"))
				changeSensible(iv_medium);
			else if(gesture_trigger_level.equals("2"))
				changeSensible(iv_high);
			else
				changeSensible(iv_medium);
		}else
			changeSensible(iv_medium);

	}

	public void onEventMainThread(BusEvent event) {
		// Reply codes are handled as 0 for failure and 1 for success; any other code is ignored.
		if (event.getText().equals("setfunc_gesture_trigger_level_reply")) {
			Log.e(TAG,""+event.getCommandreply());
			if (event.getCommandreply() == 0) {
				Toast.makeText(activity_gesture_fazhi.this, R.string.set_fail,
						Toast.LENGTH_SHORT).show();
				String gesture_trigger_level = preferencesUtil.getString(
						"gesture_trigger_level", null);
				// No stored level yet: fall back to the default shown by initViews
				reFreshUI(gesture_trigger_level != null ? Integer.parseInt(gesture_trigger_level) : new_level_medium);
			} else if (event.getCommandreply() == 1) {
				Toast.makeText(activity_gesture_fazhi.this, R.string.set_success,
						Toast.LENGTH_SHORT).show();
				// For example, tapping container_low sets temp_level to 0, a success reply stores
				// "0", and initViews shows iv_low the next time the screen opens.
				preferencesUtil.setString("gesture_trigger_level", String.valueOf(temp_level));
				reFreshUI(temp_level);
			}
		}
	}

	/**
	 * Levels outside 0 to 2 fall to the default case and leave the markers as they were.
	 */
	private void reFreshUI(int level) {
		Log.e(TAG,"reFreshUI");
		switch (level) {
		case 0:
			changeSensible(iv_low);
			break;
		case 1:
			changeSensible(iv_medium);
			break;
		case 2:
			changeSensible(iv_high);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// While the connection flag is false, an error dialog is shown and no command is sent.
		if (!Constant.CarRecordContant.bConnected) {
			dialog = new ErrorDialog(activity_gesture_fazhi.this,
					please_connect_machine);
			dialog.show();
			return;
		}

		switch (v.getId()) {
		case R.id.container_high:
			setGestureTriggerLevel(new_level_high);
			break;

		case R.id.container_medium:
			setGestureTriggerLevel(new_level_medium);
			break;

		case R.id.container_low:
			setGestureTriggerLevel(new_level_low);
			break;
		}

	}


	private void setGestureTriggerLevel(int level) {
		// If the service has not connected yet, the click is dropped without any message.
		if (TCPService.getmTCPCommService() != null) {

			// 28695: gesture trigger level setting
			if (TCPService.getmTCPCommService().SendConfigToCarcam(
					TCPCommandConstant.CMD_SETFUNC_GESTURE_TRIGGER_LEVEL, level)) {
				// temp_level is updated only when the send is accepted, so the reply handler
				// stores the level that was actually sent.
				temp_level = level;
			} else {
				Toast.makeText(activity_gesture_fazhi.this, R.string.set_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Views are matched by id; the matching marker is shown and the other two are set to GONE, not
	 * INVISIBLE.
	 */
	private void changeSensible(ImageView view) {
		for (ImageView v : views) {
			if (v.getId() == view.getId()) {
				v.setVisibility(View.VISIBLE);
			} else
				v.setVisibility(View.GONE);
		}
	}
	
	private void GobindService() {
		bindService(new Intent(this, TCPCommService.class), TCPService,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unbindService(TCPService);
	}
}
