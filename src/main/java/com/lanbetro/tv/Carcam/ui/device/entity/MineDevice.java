/*
 * Serializable holder of one device's fields. It keeps stream and play addresses, naming and
 * ownership strings, and view and online counts stored as text. It also has public state, cname,
 * cover URL and cid, plus an online flag that starts false.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

import java.io.Serializable;

public class MineDevice implements Serializable {
    private String hls;
    private String rtmp_addr;
    public String play_addr;
    private String camera_type;
    private String followed;
    private String faceimage;
    private String uname;
    private String type;
    private String shared;
    private String nickname;
    private String address;
    private String total_watched_nums;
    private String online_nums;
    public int state;
    public String cname;
    public String cover_url;
    public String cid;
    public boolean is_online = false;
}
