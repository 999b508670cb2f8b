package com.lanbetro.tv.Carcam.common.bean;

import java.io.Serializable;

/** A picture handed to the preview screen (extra "item"): its URL ("file://..." or http). */
public class Data implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;

    public Data() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
