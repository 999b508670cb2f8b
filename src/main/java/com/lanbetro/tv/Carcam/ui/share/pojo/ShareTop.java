package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.io.Serializable;

/**
 * One picture of the square's carousel: its title, the picture URL and the page it links to.
 */
public class ShareTop implements Serializable {
    public int id;
    public String title;
    public String image;
    public String url;

    public ShareTop() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
