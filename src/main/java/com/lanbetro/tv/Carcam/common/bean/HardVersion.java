package com.lanbetro.tv.Carcam.common.bean;

/** EventBus event: check the cloud for the camera's newest firmware (zzService). */
public class HardVersion {
    public HardVersion() {
    }
}
