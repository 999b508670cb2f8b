// Stand-in for xUtils 2's HttpHandler (no registry serves it): the handle HttpUtils returns for one request.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    /** Stops the request; the callback then gets onCancelled() instead of a result. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
