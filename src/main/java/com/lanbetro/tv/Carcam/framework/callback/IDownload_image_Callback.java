package com.lanbetro.tv.Carcam.framework.callback;

/**
 * Told when an avatar download ends; mode names the source (56 qq, 57 weibo, 58 mehome).
 */
public interface IDownload_image_Callback {
    void complete(int mode);
}
