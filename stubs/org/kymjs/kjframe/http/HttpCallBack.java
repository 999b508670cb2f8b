// Stand-in for KJFrame's HttpCallBack (no registry serves it): the callbacks KJHttp delivers on the main thread.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

    public HttpCallBack() {
    }

    /** The answer body (2xx). */
    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status, or -1 when no answer came (connection or read error). */
    public void onFailure(int errorNo, String strMsg) {
    }

    /** After onSuccess or onFailure. */
    public void onFinish() {
    }
}
