// Stand-in for xUtils 2's HttpRequest (no registry serves it): only its HttpMethod enum, used by HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD;

        @Override
        public String toString() {
            return name();
        }
    }

    private HttpRequest() {
    }
}
