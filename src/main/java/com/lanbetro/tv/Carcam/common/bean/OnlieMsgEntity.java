package com.lanbetro.tv.Carcam.common.bean;

/** Body of a cloud message to devices: the Base64 command and the devices it goes to. */
public class OnlieMsgEntity {
    private String msg;
    private String[] access_tokens;

    public OnlieMsgEntity() {
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String[] getAccess_tokens() {
        return access_tokens;
    }

    public void setAccess_tokens(String[] access_tokens) {
        this.access_tokens = access_tokens;
    }
}
