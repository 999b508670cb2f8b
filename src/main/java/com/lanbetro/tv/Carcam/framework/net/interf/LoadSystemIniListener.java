package com.lanbetro.tv.Carcam.framework.net.interf;

/**
 * Result of fetching the camera's system.ini into Constant.SDPath.PATH_SYSTEM_INI.
 */
public interface LoadSystemIniListener {
    void downloadSuccess();

    void downloadFail();
}
