package com.lanbetro.tv.Carcam.framework.callback;

import org.apache.http.HttpResponse;

/**
 * Reply of a cloud request made by a task thread. mode tells which request it was:
 * 1 the camera-info upload, 2 the firmware-version check.
 */
public interface INetCallBack {
    void onSuccess(HttpResponse response, int mode);

    void onFail(HttpResponse response, int mode);
}
