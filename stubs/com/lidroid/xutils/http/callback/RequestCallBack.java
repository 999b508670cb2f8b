// Stand-in for xUtils 2's RequestCallBack (no registry serves it): the callbacks HttpUtils delivers on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public RequestCallBack() {
    }

    /** Before the request is opened. */
    public void onStart() {
    }

    /** Progress of a download (isUploading false) or of a request body being sent (true). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** After HttpHandler.cancel(); no onSuccess/onFailure follows. */
    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
