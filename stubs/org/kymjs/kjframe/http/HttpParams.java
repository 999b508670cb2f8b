// Stand-in for KJFrame's HttpParams (no registry serves it): the form fields KJHttp.post sends.
package org.kymjs.kjframe.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpParams {
    private final List<String[]> params = new ArrayList<>();

    public HttpParams() {
    }

    public void put(String key, String value) {
        params.add(new String[]{key, value});
    }

    /** application/x-www-form-urlencoded text of the fields, in the order they were put. */
    public String toFormString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
