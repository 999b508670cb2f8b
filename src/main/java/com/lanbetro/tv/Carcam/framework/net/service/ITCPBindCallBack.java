package com.lanbetro.tv.Carcam.framework.net.service;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Told when the binding to TCPCommService is made or lost. TCPService stores the service
 * before it calls onServiceConnected, so getmTCPCommService() is usable there.
 */
public interface ITCPBindCallBack {
    void onServiceConnected(ComponentName name, IBinder service);

    void onServiceDisconnected(ComponentName name);
}
