/*
 * Offers three gesture controls for the connected device: an on/off switch for gesture capture, a
 * three-level trigger sensitivity choice and an IR sensor reset row. Commands go out through the
 * bound TCP service, and replies come back as BusEvents on the main thread. State lives in
 * preferences under "gesture_capture" ("1" means on) and "gesture_trigger_level" ("0" to "2"). The
 * switch state is saved as soon as its send is accepted, whereas the level is saved only after a
 * success reply. Level rows react only while capture is on; while it is off, their labels are grey
 * and their markers hidden.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class activity_gesture_tk_setting extends Activity implements View.OnClickListener {
	private final String TAG = activity_gesture_tk_setting.class.getSimpleName();
	private PreferencesUtil preferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_gesture_tk_setting);
		preferencesUtil = new PreferencesUtil(activity_gesture_tk_setting.this);
		BindLaoXieService();
		initViews();
	}

	private TCPService TCPService;

	public void back(View V) {
		finish();
	}

	/**
	 * Three reply texts are checked independently, each with 0 meaning failure and 1 meaning
	 * success. A failed level reply redraws from the stored level, which changes nothing when none
	 * is stored, because RefreshGestureTrigger ignores null.
	 */
	public void onEventMainThread(BusEvent event) {
		if (event.getText().equals("setfunc_gesture_trigger_level_reply")) {
			if (event.getCommandreply() == 0) {
				Log.e(TAG,"手势灵敏度 set fail");
				ToastUtil.getShortToast(
						activity_gesture_tk_setting.this,
						R.string.set_fail);

				String gesture_trigger_level = preferencesUtil.getString("gesture_trigger_level", null);
				RefreshGestureTrigger(gesture_trigger_level);
				
			} else if (event.getCommandreply() == 1) {
				Log.e(TAG,"手势灵敏度 set sucess");
				ToastUtil.getShortToast(
						activity_gesture_tk_setting.this,
						R.string.set_success);
				
				// temp_level already holds the string form of the level, for example "2" after
				// tapping the high row, so it serves both as the stored value and as the map key.
				preferencesUtil.setString("gesture_trigger_level",temp_level);
				RefreshGestureTrigger(temp_level);
			}
		}
		
		// The reset and capture replies only show a toast; the switch state was already saved when
		// the command was accepted.
		if (event.getText().equalsIgnoreCase("setfunc_irsensor_reset_reply")) {
			if (event.getCommandreply() == 0) {
				Log.e(TAG,"复位感应 set fail");
				ToastUtil.getShortToast(
						activity_gesture_tk_setting.this,
						R.string.set_fail);
			} else if (event.getCommandreply() == 1) {
				Log.e(TAG,"复位感应 set sucess");
				ToastUtil
						.getShortToast(
								activity_gesture_tk_setting.this,
								R.string.set_success);
			}
		}
		
		if (event.getText().equalsIgnoreCase(
				"setfunc_gesture_capture_reply")) {
			if (event.getCommandreply() == 0) {
				Log.e(TAG,"手势拍照set fail");
				ToastUtil.getShortToast(
						activity_gesture_tk_setting.this,
						R.string.set_fail);
			} else if (event.getCommandreply() == 1) {
				Log.e(TAG,"手势拍照set sucess");
				ToastUtil
						.getShortToast(
								activity_gesture_tk_setting.this,
								R.string.set_success);
			}
		}
	}

	private void BindLaoXieService() {
		TCPService = new TCPService();
		bindService(new Intent(this, TCPCommService.class), TCPService,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unbindService(TCPService);
	}
	
	private ImageView switch_gesture;
	
	private void initViews(){
		TextView   titleTv = findViewById(R.id.titleTv);
		titleTv.setText(getString(R.string.machine_gesture_tk));
		
		RelativeLayout container_high = findViewById(R.id.container_high);
		RelativeLayout container_medium = findViewById(R.id.container_medium);
		RelativeLayout container_low = findViewById(R.id.container_low);
		container_high.setOnClickListener(this);
		container_medium.setOnClickListener(this);
		container_low.setOnClickListener(this);
		
		
		TextView tv_high = findViewById(R.id.tv_high);
		TextView tv_medium = findViewById(R.id.tv_medium);
		TextView tv_low = findViewById(R.id.tv_low);
		switch_gesture = findViewById(R.id.switch_gesture);
		// Keys "0", "1", "2" match the stored level strings and String.valueOf(level) in
		// setGestureTriggerLevel. Both maps must hold the same keys, because RefreshGestureTrigger looks
		// up the image map with keys taken from the text map.
		LingMinTextViewMap.clear();
		LingMinTextViewMap.put("0", tv_low);
		LingMinTextViewMap.put("1", tv_medium);
		LingMinTextViewMap.put("2", tv_high);
		
		ImageView iv_high = findViewById(R.id.iv_high);
		ImageView iv_medium = findViewById(R.id.iv_medium);
		ImageView iv_low = findViewById(R.id.iv_low);
		LingMinImageViewMap.put("0", iv_low);
		LingMinImageViewMap.put("1", iv_medium);
		LingMinImageViewMap.put("2", iv_high);
		
		// The default "-1" stands for never set; any value other than "1" is treated as off.
		String gesture_capture = preferencesUtil
				.getString("gesture_capture", "-1");
		boolean gestureCaptureOn = gesture_capture.equalsIgnoreCase("1");
		
		if (!gestureCaptureOn) {
			switch_gesture.setImageResource(R.drawable.switch_off);
			LogoutLingMinDu();
		} else {
			switch_gesture.setImageResource(R.drawable.switch_on);
			ActiveLingMinDu();
		}
		switch_gesture.setOnClickListener(this);
		
		RelativeLayout resetGusRl=findViewById(R.id.resetGusRl);
		resetGusRl.setOnClickListener(this);
	}

	/**
	 * Highlights the stored level; with no stored level, the labels and markers keep whatever
	 * state they already had.
	 */
	private void ActiveLingMinDu() {
		String gesture_trigger_level = preferencesUtil.getString("gesture_trigger_level", null);
		Log.e(TAG, "ActiveLingMinDu : " + gesture_trigger_level);
		RefreshGestureTrigger(gesture_trigger_level);
		
	}

	/**
	 * Greys every label and hides every marker, so no level appears selected while capture is off.
	 */
	private void LogoutLingMinDu() {
		for(String key : LingMinTextViewMap.keySet()) {
			LingMinTextViewMap.get(key).setTextColor(this.getResources().getColor(R.color.grey_words) );
		}
		
		for(String key : LingMinImageViewMap.keySet()) {
			LingMinImageViewMap.get(key).setVisibility(View.GONE);
		}
		
	}

	/**
	 * The matching key gets a yellow label and a visible marker, and every other key gets a black
	 * label and a hidden marker. For example, "1" highlights only the medium row. The key
	 * comparison ignores case.
	 */
	private void RefreshGestureTrigger(String gesture_trigger_level) {
		if (gesture_trigger_level != null) {
			for(String key : LingMinTextViewMap.keySet()) {
				if(key.equalsIgnoreCase(gesture_trigger_level)) {
					LingMinTextViewMap.get(key).setTextColor( this.getResources().getColor(R.color.smooth_yel));
					LingMinImageViewMap.get(key).setVisibility(View.VISIBLE);
				}else {
					LingMinTextViewMap.get(key).setTextColor( this.getResources().getColor(R.color.black) );
					LingMinImageViewMap.get(key).setVisibility(View.GONE);
				}
				
			}

		}
		
		
	}
	
	@Override
	public void onClick(View v) {

		// Each level row is checked with IfGestureTurnOn first, so taps while capture is off send
		// nothing.
		switch (v.getId()) {
		case R.id.container_high:
			if(IfGestureTurnOn())
				setGestureTriggerLevel(2);
			break;

		case R.id.container_medium:
			if(IfGestureTurnOn())
				setGestureTriggerLevel(1);
			break;

		case R.id.container_low:
			if(IfGestureTurnOn())
			setGestureTriggerLevel(0);
			break;
		case R.id.switch_gesture:
			// Service may not be connected yet
			if (TCPService.getmTCPCommService() == null) {
				break;
			}
			// The toggle reads the stored flag, not the image. For example, a stored "1" sends 0,
			// shows switch_off, stores "0" and greys the levels. If the send is refused, nothing
			// changes and no toast is shown.
			String gesture_captureString = preferencesUtil.getString("gesture_capture", "-1");
			boolean gestureCaptureOn = gesture_captureString.equalsIgnoreCase("1");
			// 28693: gesture capture on/off setting
			if (!gestureCaptureOn) {
				if (TCPService.getmTCPCommService().SendConfigToCarcam(
						TCPCommandConstant.CMD_SETFUNC_GESTURE_CAPTURE, 1)) {
					switch_gesture.setImageResource(R.drawable.switch_on);
					preferencesUtil.setString("gesture_capture", "1");
					ActiveLingMinDu();
				}
			} else {
				if (TCPService.getmTCPCommService().SendConfigToCarcam(
						TCPCommandConstant.CMD_SETFUNC_GESTURE_CAPTURE, 0)) {
					switch_gesture.setImageResource(R.drawable.switch_off);
					preferencesUtil.setString("gesture_capture", "0");
					LogoutLingMinDu();
				}
			}
			
			break;
		case R.id.resetGusRl:
			// The reset command carries no value, and its success toast comes only from the reply
			// event.
			if (TCPService.getmTCPCommService() != null) {
				// 28683: IR sensor reset
				if(TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_IRSENSOR_RESET)){
					Log.e(TAG, "复位发送");
				}else {
					ToastUtil.getShortToast(activity_gesture_tk_setting.this, R.string.set_fail);
				}
			}
			break;
		}

	}
	
	private void setGestureTriggerLevel(int level) {
		if (TCPService.getmTCPCommService() != null) {

			// 28695: gesture trigger level setting
			if (TCPService.getmTCPCommService().SendConfigToCarcam(
					TCPCommandConstant.CMD_SETFUNC_GESTURE_TRIGGER_LEVEL, level)) {
				temp_level = String.valueOf(level);
			} else {
				ToastUtil.getShortToast(
						activity_gesture_tk_setting.this,
						R.string.set_fail);
			}
		}
	}
	
	/**
	 * Stays null until the first accepted level send, and is then kept in the same string form as
	 * the stored level.
	 */
	private String temp_level;
	private boolean IfGestureTurnOn() {
		String gesture_capture = preferencesUtil.getString("gesture_capture", "-1");
		return gesture_capture.equalsIgnoreCase("1");
	}

	/**
	 * Both maps are created when the field is initialised, before onCreate runs, so initViews can
	 * fill them. Every key in the text map must also be in the image map.
	 */
	private Map<String, TextView> LingMinTextViewMap = new HashMap<>();
	private Map<String, ImageView> LingMinImageViewMap = new HashMap<>();
}
