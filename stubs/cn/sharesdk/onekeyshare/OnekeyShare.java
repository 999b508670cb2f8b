// Stand-in for ShareSDK's OnekeyShare (no registry serves it): shares the collected content to the one platform set, with no chooser UI.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private static final String TAG = "OnekeyShare";

    private boolean silent;
    private String platform;
    private String url;
    private String imagePath;
    private String text;
    private PlatformActionListener callback;

    public OnekeyShare() {
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void disableSSOWhenAuthorize() {
    }

    /** Shares to the platform set by setPlatform; without one there is nothing to share to. */
    public void show(Context context) {
        Platform p = ShareSDK.getPlatform(context, platform);
        if (p == null) {
            Log.e(TAG, "show: no platform set (" + platform + ")");
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setUrl(url);
        sp.setImagePath(imagePath);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        p.setPlatformActionListener(callback);
        p.share(sp);
    }
}
