package com.lanbetro.tv.Carcam.ui.device.entity;

/**
 * EventBus event: the online state of one cloud camera, keyed by its cid.
 */
public class DeviceStatusEvent {
    public String cid;
    public boolean isOnline;

    public DeviceStatusEvent() {
    }

    public DeviceStatusEvent(String cid, boolean isOnline) {
        this.cid = cid;
        this.isOnline = isOnline;
    }
}
