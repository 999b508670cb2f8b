package com.lanbetro.tv.Carcam.common.bean;

/** EventBus event asking a screen to refresh: a label and a number (the countdown's seconds left). */
public class ReFreshUIMessage {
    private String label;
    private int mode;

    public ReFreshUIMessage(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
