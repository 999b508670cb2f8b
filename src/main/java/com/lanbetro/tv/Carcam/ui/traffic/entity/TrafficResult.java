/*
 * Holds the report list reply; ok is kept as a String, so callers compare it as text, and data is
 * null when the reply has no list.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

import java.util.List;

/**
 * Reply of the report list: {"ok":..,"msg":..,"data":[Traffic...]}.
 */
public class TrafficResult {
    public String ok;
    public String msg;
    /**
     * Each element is one report, in the order the reply gives them.
     */
    public List<Traffic> data;

    public TrafficResult() {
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

    public List<Traffic> getData() {
        return data;
    }

    public void setData(List<Traffic> data) {
        this.data = data;
    }
}
