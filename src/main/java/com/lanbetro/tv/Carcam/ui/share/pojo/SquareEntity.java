/*
 * Serializable bean for one shared item. SquareAdapter draws desc as a cell's text and loads image
 * into the cell's picture. Because it is Serializable, an item can be put into an Intent or a
 * Bundle.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.io.Serializable;

/**
 * One shared item of the square: its category (classid), who shared it, the description, the
 * kind ("image", "video", "gps"), the media URL and its picture, the place, the time and its
 * share link.
 */
public class SquareEntity implements Serializable {
    public int id;
    public int classid;
    /**
     * uid is kept as text, unlike id and classid, so compare it with equals.
     */
    public String uid;
    public String username;
    public String usericon;
    /**
     * SquareAdapter shows this as the entry's caption, and a null desc shows as empty text.
     */
    public String desc;
    /**
     * Plain text rather than an enum, so any value the reply carries is kept as it is.
     */
    public String type;
    public String url;
    /**
     * SquareAdapter skips loading when this is null, and the cell keeps its default picture.
     */
    public String image;
    public String address;
    /**
     * gps and addtime are kept as raw strings; nothing here parses them into coordinates or a
     * time.
     */
    public String gps;
    public String addtime;
    public String shareurl;

    public SquareEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }
}
