package com.lanbetro.tv.Carcam.framework.net.task;

import android.util.Log;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

/**
 * Asks the cloud for the newest camera firmware; the reply goes to the callback with mode 2.
 * SHELL: no request is made yet, so the callback is not called.
 */
public class thread_getHV extends Thread {
    private static final String TAG = "thread_getHV";
    public static final int MODE = 2;
    private final INetCallBack callBack;

    public thread_getHV(INetCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        Log.e(TAG, "firmware version check not available");
    }
}
