/*
 * Runs as a started, unbound service. onCreate records the running instance and subscribes it to
 * the default EventBus, and onDestroy undoes both and removes the notification. Download commands
 * arrive on the main thread and act on the shared list returned by list(), which creates that list
 * when it is missing so the loops never see null. Downning and showNoti both read only each
 * entry's isRunning flag, so the notification shows whatever the list currently holds. The
 * device-list fetch comes in on a background thread and stores its result in preferences.
 */
package com.lanbetro.tv.Carcam.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Background service for the camera's video downloads (the entries of
 * Constant.CarRecordContant.mVideoInfo) and their notification. "VideoDownloadStop" (live view,
 * a tab switch, the album leaving the screen) pauses the running downloads and "VideoDownloadStart"
 * resumes those; "PauseDownAll" stops every download for good; the "persent:x:i" progress keeps
 * the notification up to date, and when none runs any more "AllDownComplete" is posted.
 */
public class MeHomeService extends Service {
    private static final String TAG = "MeHomeService";
    /** Id of the download notification. */
    public static final int NOTI_ID = 0x1001;
    private static final String CHANNEL_ID = "mehome_download";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so
     * tearing down an older instance cannot clear a newer one. setNotiType does nothing while it
     * is null.
     */
    private static MeHomeService instance;

    /** The downloads paused by "VideoDownloadStop", resumed by "VideoDownloadStart". */
    private final Set<VideoInfo> stopped = Collections.newSetFromMap(new IdentityHashMap<VideoInfo, Boolean>());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "MeHomeService----onCreate");
        // Android 8.0 and later need the channel before a notification can be posted on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        instance = this;
        // EventBus finds the onEventMainThread and onEventBackgroundThread methods by their names,
        // and each receives every BusEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "MeHomeService----onStartCommand");
        // The system does not restart the service after killing it, so the stopped set is lost
        // with the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "MeHomeService----onDestroy");
        EventBus.getDefault().unregister(this);
        CancelNoti(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void onEventMainThread(BusEvent event) {
        String text = event.getText();
        if (text == null) {
            return;
        }
        List<VideoInfo> list = list();
        // Commands are matched without regard to case, but the "persent:" prefix must match
        // exactly.
        if (text.equalsIgnoreCase("VideoDownloadStop")) {
            boolean paused = false;
            for (int i = 0; i < list.size(); i++) {
                VideoInfo info = list.get(i);
                // Only running entries are paused and remembered. The index passed is the entry's
                // position in the shared list.
                if (info.isRunning) {
                    info.PauseDown(i);
                    stopped.add(info);
                    paused = true;
                }
            }
            // When nothing was running, the notification stays as it is and "isNotRunning" is not
            // posted.
            if (paused) {
                Log.e(TAG, "暂停下载 : " + stopped.size());
                CancelNoti(this);
                EventBus.getDefault().post(new BusEvent("isNotRunning"));
            }
        } else if (text.equalsIgnoreCase("VideoDownloadStart")) {
            for (int i = 0; i < list.size(); i++) {
                VideoInfo info = list.get(i);
                // remove runs first, so every remembered entry leaves the set even when it is not
                // resumed. Example: an entry paused here and later cancelled elsewhere no longer
                // reads "pause", so it is dropped without restarting. An entry paused by other
                // code was never remembered and is not resumed.
                if (stopped.remove(info) && !info.isRunning && "pause".equals(info.getstate())) {
                    info.DownloadFile(this, i);
                }
            }
            // Also drops remembered entries that are no longer in the list.
            stopped.clear();
            if (Downning()) {
                showNoti();
                EventBus.getDefault().post(new BusEvent("isRunning"));
            }
        } else if (text.equalsIgnoreCase("PauseDownAll")) {
            for (int i = 0; i < list.size(); i++) {
                VideoInfo info = list.get(i);
                // Also pauses entries marked "downloading" whose isRunning is already false.
                if ("downloading".equals(info.getstate()) || info.isRunning) {
                    info.PauseDown(i);
                }
            }
            // After this, a later "VideoDownloadStart" resumes nothing that was paused before.
            stopped.clear();
            CancelNoti(this);
        } else if (text.startsWith("persent:")) {
            // While anything still runs, the notification is refreshed. Once nothing runs, only a
            // "persent:100:" event removes it and posts "AllDownComplete". Example: the last
            // download reporting 100 does both, while a report of 40 with nothing running changes
            // nothing.
            if (Downning()) {
                showNoti();
            } else if (text.startsWith("persent:100:")) {
                CancelNoti(this);
                EventBus.getDefault().post(new BusEvent("AllDownComplete"));
            }
        }
    }

    private static List<VideoInfo> list() {
        if (Constant.CarRecordContant.mVideoInfo == null) {
            // The new list is stored back, so every caller works on the same object.
            Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
        }
        return Constant.CarRecordContant.mVideoInfo;
    }

    /** Shows (or updates) the "downloading" notification: how many run and their progress. */
    private void showNoti() {
        List<VideoInfo> list = list();
        int running = 0;
        int percent = 0;
        for (VideoInfo info : list) {
            if (info.isRunning) {
                running++;
                percent += info.nPercent;
            }
        }
        if (running == 0) {
            return;
        }
        // The percentage is the integer average of the running entries. Example: 33 and 34 give 67
        // / 2 = 33. The return above prevents a division by zero.
        percent /= running;
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        Notification noti = builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载记录仪视频")
                .setContentText(running + "个视频下载中 " + percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true)
                .build();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id replaces the previous notification instead of adding another.
        nm.notify(NOTI_ID, noti);
    }

    /** "GetDeviceList" (posted by TabCarcam and the connection guide): the cloud's device-model list. */
    public void onEventBackgroundThread(BusEvent event) {
        // A null text simply fails the equals check.
        if ("GetDeviceList".equals(event.getText())) {
            GetHwList(this);
        }
    }

    /** Fetches the cloud's device-model list and keeps it in the pref "GetHwList", which the guide reads. */
    public static void GetHwList(final Context context) {
        new HttpUtils().send(HttpRequest.HttpMethod.GET, ApiUtils.URL_HW_LIST, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response is kept only when parseHwList accepts it. Otherwise the previously
                // stored list stays.
                if (JsonUtils.parseHwList(responseInfo.result)) {
                    new PreferencesUtil(context).setString("GetHwList", responseInfo.result);
                } else {
                    Log.e(TAG, "GetHwList : " + responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "GetHwList : " + msg);
            }
        });
    }

    /** Opens the given screen (the live player). */
    public static void startDefault(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Starting an activity from a context that is not an Activity, such as this service, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Removes the download notification. */
    public static void CancelNoti(Context context) {
        // A null context leaves the notification in place.
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTI_ID);
        }
    }

    /** Switches the notification to its "downloading" form. */
    public static void setNotiType() {
        Log.e(TAG, "setNotiType");
        // With no service running, no notification is shown.
        if (instance != null) {
            instance.showNoti();
        }
    }

    /** True while any entry of the download list is running. */
    public static boolean Downning() {
        // An empty list gives false.
        List<VideoInfo> list = list();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isRunning) {
                return true;
            }
        }
        return false;
    }
}
