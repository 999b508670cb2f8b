package com.lanbetro.tv.Carcam.common.bean;

/** A picture downloaded from the camera: its local path and its time (yyyyMMddHHmmss). */
public class ImageSdBean {
    private String path;
    private String time;

    public ImageSdBean() {
    }

    public ImageSdBean(String path, String time) {
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
