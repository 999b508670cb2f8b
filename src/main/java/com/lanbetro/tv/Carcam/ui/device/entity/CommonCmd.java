package com.lanbetro.tv.Carcam.ui.device.entity;

/**
 * Cloud command with a command number and its value; sent as JSON by CommandUtils.OpenSwitch.
 */
public class CommonCmd {
    private int cmd;
    private int value;

    public CommonCmd() {
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
