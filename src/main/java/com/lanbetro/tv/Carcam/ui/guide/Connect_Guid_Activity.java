/*
 * Shows a connection guide picture for the device model chosen in a custom spinner. onCreate runs
 * init to fill the static label list and the matching DeviceInfo list, binds both to the spinner
 * and selects the currentIndex extra. It then registers with EventBus and, when online, posts a
 * GetDeviceList event. Each selection takes the chosen DeviceInfo's Chinese help picture, or its
 * English one for an English locale. It also picks a fallback drawable from the model name, and
 * LoadImage shows the picture through ImageLoader. init begins with built-in entries and swaps in
 * the cached hardware list from preferences when that list parses.
 */
package com.lanbetro.tv.Carcam.ui.guide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.view.CustomerSpinner;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class Connect_Guid_Activity extends Activity {
    private final String TAG = "Connect_Guid_Activity";
    private ModelAdapter modelAdapter;

    /**
     * Static, so it is shared by every instance of this activity and outlives each one. init
     * clears it before refilling, and the spinner receives this same list.
     */
    public static ArrayList<String> list = new ArrayList<String>();
    /**
     * Kept in step with list: entry i of both describes the same model, and onItemSelected relies
     * on this when it indexes dlist by spinner position.
     */
    public ArrayList<DeviceInfo> dlist = new ArrayList<DeviceInfo>();

    private ImageView img_readme;
    private int index = 0;
    private CustomerSpinner spinner1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_guid);
        ImageView mback = findViewById(R.id.back);
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_readme = findViewById(R.id.img_readme);
        spinner1 = findViewById(R.id.spinner1);
        // Must run before setList and the adapter are set up so that both see filled lists.
        init();
        spinner1.setList(list);
        modelAdapter = new ModelAdapter(Connect_Guid_Activity.this, dlist);
        spinner1.setAdapter(modelAdapter);
        // Defaults to 0 when the caller passes no currentIndex extra.
        index = getIntent().getIntExtra("currentIndex", 0);
        spinner1.setSelection(index);
        // Registered here and unregistered in onDestroy, so the activity receives events for its
        // whole lifetime.
        EventBus.getDefault().register(this);
        ChangeGuideMap();

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (dlist.get(position) != null) {
                    String loalFile = dlist.get(position).get_cnhelp_local();
                    String name = dlist.get(position).getObjectName();
                    Log.d("zwh", "读取的localFile=" + loalFile +  "----name=" + name);
                    // The fallback starts transparent and becomes a built-in picture from the
                    // lowercased name, tested in order for mc1 or mc2, then mc3, then mc6. For
                    // example, "MC3-Pro" lowercases to "mc3-pro" and gets mc3cn; a name matching
                    // none keeps the transparent fallback.
                    int failDrawable = R.color.transparent;
                    if (name != null
                            && (name.toLowerCase().contains("mc1") || name
                            .toLowerCase().contains("mc2"))) {
                        failDrawable = R.drawable.readme;
                    } else if (name != null
                            && name.toLowerCase().contains("mc3")) {
                        failDrawable = R.drawable.mc3cn;
                    } else if (name != null
                            && name.toLowerCase().contains("mc6")) {
                        failDrawable = R.drawable.mc6cn;
                    }
                    Configuration conf = getResources().getConfiguration();
                    // Only an English-language locale switches both the picture path and the
                    // fallback to the English variants; every other language keeps the Chinese
                    // ones.
                    if (conf.locale != null && Locale.ENGLISH.getLanguage().equals(conf.locale.getLanguage())) {
                        loalFile = dlist.get(position).get_enhelp_local();
                        if (name != null
                                && (name.toLowerCase().contains("mc1") || name
                                .toLowerCase().contains("mc2"))) {
                            failDrawable = R.drawable.readme_en;
                        } else if (name != null
                                && name.toLowerCase().contains("mc3")) {
                            failDrawable = R.drawable.mc3en;
                        } else if (name != null
                                && name.toLowerCase().contains("mc6")) {
                            failDrawable = R.drawable.mc6en;
                        }
                    }
                    LoadImage(loalFile, failDrawable);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Normalises the help path into a URI when needed, then displays it in img_readme with display
     * options built around failDrawable as the fallback.
     */
    private void LoadImage(String localFile, int failDrawable) {
        // A built-in help picture is already a URI (drawable://...); a downloaded one is a path.
        String localUri = localFile.contains("://") ? localFile : "file://" + localFile;
        if (!NetUtil.hasNetEx(this)) {
            ImageLoader.getInstance().displayImage(localUri, img_readme, ImageOptionUtils.getf1OptionNoLoadandOril(failDrawable));
        } else if (Constant.CarRecordContant.mDeviceData != null && Constant.CarRecordContant.mDeviceData.size() > 0) {
            ImageLoader.getInstance().displayImage(localUri, img_readme, ImageOptionUtils.getf1OptionNoLoadandOril(failDrawable));
        } else {
            ImageLoader.getInstance().displayImage(localFile, img_readme, ImageOptionUtils.getf1OptionNoLoadandOril(failDrawable));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each BusEvent posted while the activity is
     * registered, following its onEventMainThread naming convention. getText must not return null
     * here.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("DownDevicePicFinish")) {

        }
    }

    public void init() {
        // Default models come from the planets_arry string array and get help pictures by
        // position: index 0 gets the readme pair, 1 the mc3 pair and 2 the mc6 pair. Any later
        // entries get no help paths.
        String[] device = this.getResources().getStringArray(R.array.planets_arry);
        // Cleared first because the static list may still hold a previous activity's entries.
        list.clear();
        Collections.addAll(list, device);

        int i = 0;
        for (String name : list) {
            DeviceInfo d = new DeviceInfo();
            d.setObjectName(name);
            d.set_name(name);
            if (i == 0) {
                d.set_cnhelp_local("drawable://" + R.drawable.readme);
                d.set_enhelp_local("drawable://" + R.drawable.readme_en);
            } else if (i == 1) {
                d.set_cnhelp_local("drawable://" + R.drawable.mc3cn);
                d.set_enhelp_local("drawable://" + R.drawable.mc3en);
            } else if (i == 2) {
                d.set_cnhelp_local("drawable://" + R.drawable.mc6cn);
                d.set_enhelp_local("drawable://" + R.drawable.mc6en);
            }
            dlist.add(d);
            i++;
        }
        PreferencesUtil mPreferencesUtil = new PreferencesUtil(this);
        // A cached hardware-list JSON string replaces the defaults only if JsonUtils.parseHwList
        // returns true. The loop then reads Constant.CarRecordContant.mDeviceData rather than the
        // string itself.
        String GetHwList = mPreferencesUtil.getString("GetHwList", null);
        if (GetHwList != null) {
            boolean isOk = JsonUtils.parseHwList(GetHwList);
            if (isOk) {
                // Both lists are cleared together so they stay index-aligned while the cached
                // models are added.
                dlist.clear();
                list.clear();
                for (DeviceInfo deviceInfo : Constant.CarRecordContant.mDeviceData) {
                    // A model whose local icon file exists is kept with the help paths it already
                    // has. Otherwise it is kept only if its lowercased name contains mc1, mc2, mc3
                    // or mc6, and it then gets matching built-in help pictures. Any other model is
                    // left out of both lists.
                    if (new File(deviceInfo.get_icon_local()).exists()) {
                        // The spinner label is the device_mc string followed by the model's object
                        // name.
                        list.add(this.getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
                        dlist.add(deviceInfo);
                    } else {
                        String name = deviceInfo.get_name();
                        name = name.toLowerCase();
                        if (name.contains("mc1")) {
                            deviceInfo.set_cnhelp_local("drawable://" + R.drawable.readme);
                            deviceInfo.set_enhelp_local("drawable://" + R.drawable.readme_en);
                            dlist.add(deviceInfo);
                            list.add(this.getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
                        } else if (name.contains("mc2")) {
                            deviceInfo.set_cnhelp_local("drawable://" + R.drawable.readme);
                            deviceInfo.set_enhelp_local("drawable://" + R.drawable.readme_en);
                            dlist.add(deviceInfo);
                            list.add(this.getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
                        } else if (name.contains("mc3")) {
                            deviceInfo.set_cnhelp_local("drawable://" + R.drawable.mc3cn);
                            deviceInfo.set_enhelp_local("drawable://" + R.drawable.mc3en);
                            dlist.add(deviceInfo);
                            list.add(this.getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
                        } else if (name.contains("mc6")) {
                            deviceInfo.set_cnhelp_local("drawable://" + R.drawable.mc6cn);
                            deviceInfo.set_enhelp_local("drawable://" + R.drawable.mc6en);
                            dlist.add(deviceInfo);
                            list.add(this.getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
                        }
                    }
                }
            }
        }
    }

    void ChangeGuideMap() {
        // Only with a network is GetDeviceList posted on the default bus for any subscriber to act
        // on; offline nothing is requested.
        if (NetUtil.hasNet(this)) {
            EventBus.getDefault().post(new BusEvent("GetDeviceList"));
        }
    }
}
