package com.lanbetro.tv.Carcam.framework.net.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

/**
 * The connection to TCPCommService: pass it to bindService and read the bound service through
 * getmTCPCommService(), which is null until the binding is made and after it is lost.
 */
public class TCPService implements ServiceConnection {
    private final String TAG = "TCPService";
    private TCPCommService mTCPCommService;
    private ITCPBindCallBack callBack;

    public TCPService() {
    }

    public TCPService(ITCPBindCallBack callBack) {
        this.callBack = callBack;
    }

    public TCPCommService getmTCPCommService() {
        return mTCPCommService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof TCPCommService.LocalBinder) {
            mTCPCommService = ((TCPCommService.LocalBinder) service).getService();
        } else {
            Log.e(TAG, "onServiceConnected: not a TCPCommService binder");
        }
        if (callBack != null) {
            callBack.onServiceConnected(name, service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mTCPCommService = null;
        if (callBack != null) {
            callBack.onServiceDisconnected(name);
        }
    }
}
