package com.lanbetro.tv.Carcam.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.util.ArrayList;

/**
 * Background service for the camera's video downloads and their notification.
 * SHELL: no download work or notification is done yet; the statics only do what their names say
 * with what exists (open a screen, tell whether a download runs, remove the notification).
 */
public class MeHomeService extends Service {
    private static final String TAG = "MeHomeService";
    /** Id of the download notification. */
    public static final int NOTI_ID = 0x1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "MeHomeService----onStartCommand");
        return START_NOT_STICKY;
    }

    /** Opens the given screen (the live player). */
    public static void startDefault(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Removes the download notification. */
    public static void CancelNoti(Context context) {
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
    }

    /** True while any entry of the download list is running. */
    public static boolean Downning() {
        if (Constant.CarRecordContant.mVideoInfo == null) {
            Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
        }
        for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
            if (Constant.CarRecordContant.mVideoInfo.get(i).isRunning) {
                return true;
            }
        }
        return false;
    }
}
