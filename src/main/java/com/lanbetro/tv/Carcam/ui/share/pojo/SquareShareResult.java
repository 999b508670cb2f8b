/*
 * Bean for the carousel reply; its data list of ShareTop items is what SquarePagerAdapter turns
 * into pages.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.util.List;

/**
 * Reply of the carousel: {"data":[ShareTop...]}.
 */
public class SquareShareResult {
    public String ok;
    public String msg;
    /**
     * Stays null until it is set, and SquarePagerAdapter counts a null list as zero pages.
     */
    public List<ShareTop> data;

    public SquareShareResult() {
    }

    public String getOk() {
        return ok;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ShareTop> getData() {
        return data;
    }

    public void setData(List<ShareTop> data) {
        this.data = data;
    }
}
