package com.lanbetro.tv.Carcam.ui.device.entity;

/**
 * Body of the device status query: {"cids":[long...]}.
 */
public class PostDeviceCidsJson {
    public long[] cids;

    public PostDeviceCidsJson() {
    }

    public long[] getCids() {
        return cids;
    }

    public void setCids(long[] cids) {
        this.cids = cids;
    }
}
