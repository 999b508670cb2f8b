// Stand-in for the old WeChat SDK's WXAPIFactory (no registry serves it): a sign-in service with no WeChat client installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.e(TAG, "registerApp " + id + ": no WeChat client");
                return false;
            }
        };
    }
}
