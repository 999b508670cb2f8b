/*
 * Reply holding only a numeric status and a message; the status is an int here, unlike the String
 * status of the list replies.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

/**
 * Plain cloud reply {"ok":1,"msg":...}; ok 1 is success.
 */
public class ResultOk {
    public int ok;
    public String msg;

    public ResultOk() {
    }

    public int getOk() {
        return ok;
    }

    public void setOk(int ok) {
        this.ok = ok;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
