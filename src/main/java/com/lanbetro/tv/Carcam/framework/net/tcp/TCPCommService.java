package com.lanbetro.tv.Carcam.framework.net.tcp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * The TCP link to the camera, started and bound by the app. Bind it through TCPService.
 * SHELL: the protocol is not spoken yet; every send reports false and nothing is posted.
 */
public class TCPCommService extends Service {
    private static final String TAG = "TCPCommService";

    /** The camera's IMEI, once it has told it. */
    public static String IMEI = "unknow";
    /** The camera's model, "unknow" until it has told it. */
    public static String ProductModel = "unknow";

    private static volatile boolean tcpCommRunning = false;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public TCPCommService getService() {
            return TCPCommService.this;
        }
    }

    public static boolean isTcpCommRunning() {
        return tcpCommRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "TCPCommService----onStartCommand");
        return START_NOT_STICKY;
    }

    /** Sends a command with no value; true when the camera took it. */
    public boolean SendConfigToCarcam(int cmd) {
        Log.e(TAG, "SendConfigToCarcam " + cmd);
        return false;
    }

    /** Sends a command with one value; true when the camera took it. */
    public boolean SendConfigToCarcam(int cmd, int value) {
        Log.e(TAG, "SendConfigToCarcam " + cmd + " : " + value);
        return false;
    }

    /** Sends an SD card command (info, file info, format). */
    public boolean SendSDOpToCarcam(int cmd) {
        Log.e(TAG, "SendSDOpToCarcam " + cmd);
        return false;
    }

    /** Deletes a file on the camera; type is TCPCommandConstant.CarcamFileType (0 image, 1 alarm video, 2 common video). */
    public boolean DeleteCarcamMediaFile(String fileName, int carcamFileType) {
        Log.e(TAG, "DeleteCarcamMediaFile " + fileName + " : " + carcamFileType);
        return false;
    }

    /** Asks the camera to speak its identity code. */
    public boolean NotifyCarcamPlayAuthDigit() {
        return false;
    }

    /** Sends the identity code the user typed. */
    public boolean SendToCarcamAuthDigit(int digit) {
        return false;
    }

    /** Sends the code that authorises remote monitoring. */
    public boolean SendToCarcamMonitorAuthDigit(int digit) {
        return false;
    }

    public boolean HwVoiceWakeUpSwitchToTrainMode() {
        return false;
    }

    public boolean HwVoiceWakeUpSwitchToWakeUpMode() {
        return false;
    }

    public boolean HwVoiceWakeUpStartTrain(int index, int times, String word) {
        return false;
    }

    public boolean HwVoiceWakeUpContinueTrain() {
        return false;
    }
}
