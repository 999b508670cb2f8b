package com.lanbetro.tv.Carcam.common.bean;

/** Cloud command asking a camera to take a snapshot; sent as JSON by CommandUtils. */
public class G3Command {
    private String cmd = "snapshot";

    public G3Command() {
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
