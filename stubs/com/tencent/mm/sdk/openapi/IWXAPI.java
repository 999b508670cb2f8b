// Stand-in for the old WeChat SDK's IWXAPI (no registry serves it): only the member this app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    /** Registers the app id with the WeChat client; false when no client takes it. */
    boolean registerApp(String appId);
}
