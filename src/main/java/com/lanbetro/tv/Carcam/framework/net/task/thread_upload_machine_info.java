package com.lanbetro.tv.Carcam.framework.net.task;

import android.util.Log;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

/**
 * Uploads the connected camera's info (the user's phone, the camera's MAC, firmware version and
 * model) to the cloud; the reply goes to the callback with mode 1.
 * SHELL: no request is made yet, so the callback is not called.
 */
public class thread_upload_machine_info extends Thread {
    private static final String TAG = "thread_upload_machine_info";
    public static final int MODE = 1;
    private final String telephone;
    private final String mac;
    private final String hv;
    private final String md;
    private final INetCallBack callBack;

    public thread_upload_machine_info(String telephone, String mac, String hv, String md, INetCallBack callBack) {
        this.telephone = telephone;
        this.mac = mac;
        this.hv = hv;
        this.md = md;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        Log.e(TAG, "camera info upload not available: " + mac + " : " + hv + " : " + md + " : " + telephone);
    }
}
