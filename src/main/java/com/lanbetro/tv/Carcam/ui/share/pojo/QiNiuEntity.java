package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * Reply of an upload to the Qiniu store: {"hash":..,"key":..}; key names the stored file.
 */
public class QiNiuEntity {
    public String hash;
    public String key;

    public QiNiuEntity() {
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
