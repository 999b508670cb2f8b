package com.lanbetro.tv.Carcam.ui.traffic.entity;

import java.io.Serializable;

/**
 * One violation report of the report list: time of the violation (ctime), time of the report
 * (addtime), violation type code (ctype), place (cadd), plate (cnum), state ("0" under review,
 * "1" accepted, "2" refused), picture URLs separated by commas (cimg), the reporter, and the
 * report's share link.
 */
public class Traffic implements Serializable {
    public String ctime;
    public String addtime;
    public String ctype;
    public String cadd;
    public String cnum;
    public String state;
    public String cimg;
    public String usericon;
    public String username;
    public String shareurl;

    public Traffic() {
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getCadd() {
        return cadd;
    }

    public void setCadd(String cadd) {
        this.cadd = cadd;
    }

    public String getCnum() {
        return cnum;
    }

    public void setCnum(String cnum) {
        this.cnum = cnum;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCimg() {
        return cimg;
    }

    public void setCimg(String cimg) {
        this.cimg = cimg;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }
}
