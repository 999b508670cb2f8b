// Stand-in for ShareSDK's Platform (no registry serves it): a share service stand-in; no account is authorised and a share reports completion to its listener.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {
    private static final String TAG = "Platform";

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    protected final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** Whether an account of this platform is authorised here: never. */
    public boolean isValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Hands the share over; the listener gets onComplete on the main thread. */
    public void share(final ShareParams params) {
        Log.e(TAG, getName() + " share: " + (params == null ? null : params.text));
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /** What is shared; the code fills it either by the setters or by the public fields. */
    public static class ShareParams {
        public String title;
        public String text;
        public String titleUrl;
        public String url;
        public String imagePath;
        public int shareType;

        public ShareParams() {
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
