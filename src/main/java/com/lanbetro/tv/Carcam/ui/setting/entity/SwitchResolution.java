package com.lanbetro.tv.Carcam.ui.setting.entity;

/**
 * One record mode of the camera: {"id","width","height","framerate","bitrate"(kbps)}. switchOn
 * is the screen's own mark of the active mode and is not part of the reply.
 */
public class SwitchResolution {
    public int id;
    public int width;
    public int height;
    public int framerate;
    public int bitrate;
    public boolean switchOn = false;

    public SwitchResolution() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
