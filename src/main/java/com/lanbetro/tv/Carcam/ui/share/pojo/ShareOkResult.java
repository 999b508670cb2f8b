/*
 * Holds the parsed reply of a share post: the link to the posted share is nested at data.shareurl,
 * and ok and msg stay as text.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * Reply of a share post: {"ok":..,"msg":..,"data":{"shareurl":..}}.
 */
public class ShareOkResult {
    /**
     * A String, so a success check compares text.
     */
    public String ok;
    public String msg;
    /**
     * Stays null until it is set, so check it before reading shareurl.
     */
    public ShareData data;

    public ShareOkResult() {
    }

    public static class ShareData {
        public String shareurl;

        public ShareData() {
        }

        public String getShareurl() {
            return shareurl;
        }

        public void setShareurl(String shareurl) {
            this.shareurl = shareurl;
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

    public ShareData getData() {
        return data;
    }

    public void setData(ShareData data) {
        this.data = data;
    }
}
