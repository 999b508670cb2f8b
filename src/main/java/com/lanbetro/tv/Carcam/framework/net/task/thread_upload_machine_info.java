package com.lanbetro.tv.Carcam.framework.net.task;

import android.util.Log;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Uploads the connected camera's info (the user's phone, the camera's MAC, firmware version and
 * model) to the cloud as a form POST; the reply goes to the callback with mode 1, a failed
 * request with onFail.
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
        try {
            String form = "tel=" + URLEncoder.encode(telephone, "UTF-8")
                    + "&mac=" + URLEncoder.encode(mac, "UTF-8")
                    + "&hv=" + URLEncoder.encode(hv, "UTF-8")
                    + "&md=" + URLEncoder.encode(md, "UTF-8");
            HttpResponse response = thread_getHV.request(ApiUtils.URL_UPLOAD_MACHINE_INFO, form);
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                callBack.onSuccess(response, MODE);
            } else {
                callBack.onFail(response, MODE);
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            callBack.onFail(null, MODE);
        }
    }
}
