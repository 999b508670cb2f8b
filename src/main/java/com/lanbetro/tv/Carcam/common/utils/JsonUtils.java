package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Parsing of the JSON the camera and the cloud send. */
public class JsonUtils {
    private static final String TAG = "JsonUtils";

    /** The preferences file zzService reads the firmware's download URL from. */
    public static final String SP_HARD_VERSION = "ServiceHardVersionSP";

    /**
     * The camera's new-alarm-picture notice {"jpgfolder": folder, "filename": name} as a map with
     * those two keys; null when it does not parse or names no file.
     */
    public static Map<String, String> parseAlermJsonUpdate(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String filename = obj.optString("filename", null);
            if (StringUtil.isEmpty(filename)) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            map.put("jpgfolder", obj.optString("jpgfolder", ""));
            map.put("filename", filename);
            return map;
        } catch (Exception e) {
            Log.e(TAG, "parseAlermJsonUpdate : " + e);
            return null;
        }
    }

    /**
     * The cloud's newest firmware: {"ok":"1","data":{"version": v, "download_url": url}} (the
     * fields may also stand at the top level). Stores download_url and the version in
     * SharedPreferences "ServiceHardVersionSP" and returns the version; null when there is none.
     */
    public static String jsonProcessHardVersion(Context context, String raw) {
        if (raw == null) {
            return null;
        }
        try {
            JSONObject father = new JSONObject(raw);
            String ok = father.optString("ok", "1");
            if (!"1".equals(ok)) {
                Log.e(TAG, "固件版本查询失败 : " + father.optString("msg"));
                return null;
            }
            JSONObject data = father.optJSONObject("data");
            if (data == null) {
                data = father;
            }
            String version = data.optString("version", null);
            if (StringUtil.isEmpty(version)) {
                version = data.optString("hv", null);
            }
            String url = data.optString("download_url", null);
            if (StringUtil.isEmpty(version) || StringUtil.isEmpty(url)) {
                return null;
            }
            SharedPreferences sp = context.getSharedPreferences(SP_HARD_VERSION, Context.MODE_PRIVATE);
            sp.edit().putString("download_url", url).putString("hardVersion", version).apply();
            return version;
        } catch (Exception e) {
            Log.e(TAG, "jsonProcessHardVersion : " + e);
            return null;
        }
    }

    /**
     * The cloud's camera-model list, [{"name", "icon", "cnhelp", "enhelp"}] (bare, or as "data" of
     * {"ok":"1","data":[...]}), into Constant.CarRecordContant.mDeviceData. Each model's pictures
     * get local paths in Constant.CarRecordContant.CONFIG_ICONPATH. False (and the list left as
     * it was) when it does not parse or holds no model.
     */
    public static boolean parseHwList(String json) {
        if (json == null) {
            return false;
        }
        try {
            String text = json.trim();
            JSONArray array;
            if (text.startsWith("[")) {
                array = new JSONArray(text);
            } else {
                JSONObject father = new JSONObject(text);
                array = father.optJSONArray("data");
                if (array == null) {
                    array = father.optJSONArray("list");
                }
            }
            if (array == null) {
                return false;
            }
            List<DeviceInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String name = item.optString("name", null);
                if (StringUtil.isEmpty(name)) {
                    continue;
                }
                String dir = Constant.CarRecordContant.CONFIG_ICONPATH;
                String base = name.replaceAll("[^A-Za-z0-9_-]", "_");
                DeviceInfo d = new DeviceInfo();
                d.setObjectName(name);
                d.set_name(name);
                d.set_icon(optUrl(item, "icon"));
                d.set_icon_local(dir + base + "_icon.png");
                d.set_cnhelp(optUrl(item, "cnhelp"));
                d.set_cnhelp_local(dir + base + "_cnhelp.jpg");
                d.set_enhelp(optUrl(item, "enhelp"));
                d.set_enhelp_local(dir + base + "_enhelp.jpg");
                list.add(d);
            }
            if (list.isEmpty()) {
                return false;
            }
            if (Constant.CarRecordContant.mDeviceData == null) {
                Constant.CarRecordContant.mDeviceData = new ArrayList<>();
            }
            Constant.CarRecordContant.mDeviceData.clear();
            Constant.CarRecordContant.mDeviceData.addAll(list);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "parseHwList : " + e);
            return false;
        }
    }

    private static String optUrl(JSONObject item, String key) {
        String v = item.optString(key, null);
        return StringUtil.isEmpty(v) ? null : v;
    }
}
