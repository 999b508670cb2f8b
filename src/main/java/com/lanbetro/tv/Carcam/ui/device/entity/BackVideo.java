package com.lanbetro.tv.Carcam.ui.device.entity;

/**
 * Cloud command asking a camera for its rear-camera video; sent as JSON by CommandUtils.
 */
public class BackVideo {
    private String cmd = "backvideo";

    public BackVideo() {
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
