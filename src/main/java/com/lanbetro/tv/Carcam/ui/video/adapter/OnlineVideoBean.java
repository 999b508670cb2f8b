/*
 * Holds one video entry for the grid adapter: its filename, cover and mp4 URLs, a local file path,
 * and an int type that selects the cell layout. It implements Serializable, which lets it be put
 * into an Intent or a Bundle.
 */
package com.lanbetro.tv.Carcam.ui.video.adapter;

import java.io.Serializable;

public class OnlineVideoBean implements Serializable {
    /**
     * Defaults to 1, the cover-only layout, unless set to 2, which enables the report and delete
     * actions.
     */
    private int type=1;
    /**
     * The adapter reads the first 14 characters of this value for dates and uses it as a
     * preference key, so it needs at least 14 characters.
     */
    private String filename;
    private String cover_url;
    private String mp4_url;
    private String videoType;
    private int tag;
    /**
     * The local file path that the adapter plays, sends to the map screen and deletes.
     */
    private String setTargetFileDirectorPath;


    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getSetTargetFileDirectorPath() {
        return setTargetFileDirectorPath;
    }

    public void setSetTargetFileDirectorPath(String setTargetFileDirectorPath) {
        this.setTargetFileDirectorPath = setTargetFileDirectorPath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }
    public void setMp4_url(String mp4_url) {
        this.mp4_url = mp4_url;
    }
    public String getCover_url() {

        return cover_url;
    }

    public String getMp4_url() {
        return mp4_url;
    }
}
