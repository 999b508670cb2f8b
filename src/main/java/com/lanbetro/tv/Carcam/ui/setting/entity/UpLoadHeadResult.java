/*
 * Holds the parsed reply of the head image upload: the status and message sit at the top level,
 * and the URL of the uploaded image is nested inside HeadData.
 */
package com.lanbetro.tv.Carcam.ui.setting.entity;

/**
 * Reply of the head image upload: {"ok":"1","msg":...,"data":{"icon":url}}.
 */
public class UpLoadHeadResult {
    /**
     * Kept as a String, so a success check compares it as text against "1", not as a number.
     */
    public String ok;
    public String msg;
    /**
     * Stays null until it is set, so check it before reading icon.
     */
    public HeadData data;

    public UpLoadHeadResult() {
    }

    public static class HeadData {
        public String icon;

        public HeadData() {
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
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

    public HeadData getData() {
        return data;
    }

    public void setData(HeadData data) {
        this.data = data;
    }
}
