package com.lanbetro.tv.Carcam.ui.device.entity;

/**
 * Cloud command telling a camera to close; sent as JSON by CommandUtils.
 */
public class CloseCommand {
    private String cmd = "close";

    public CloseCommand() {
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
