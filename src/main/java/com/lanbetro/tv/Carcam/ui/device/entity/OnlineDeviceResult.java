/*
 * Maps the status reply for JSON: devices can be read or written directly or through its getter
 * and setter, and is null until set.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

import java.util.List;

/**
 * Reply of the device status query: {"devices":[MineDevice...]}.
 */
public class OnlineDeviceResult {
    public List<MineDevice> devices;

    public OnlineDeviceResult() {
    }

    public List<MineDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<MineDevice> devices) {
        this.devices = devices;
    }
}
