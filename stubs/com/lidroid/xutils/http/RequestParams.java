// Stand-in for xUtils 2's RequestParams (no registry serves it): query and body parameters for HttpUtils.send.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<String[]> queryParams = new ArrayList<>();
    private final List<String[]> bodyParams = new ArrayList<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();
    private HttpEntity bodyEntity;

    public RequestParams() {
    }


    /** Appended to the URL as name=value (URL-encoded). */
    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    /** A form field of a POST/PUT body. */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** A file part; a body with any file is sent as multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** A ready-made body (e.g. a JSON StringEntity); it replaces the body parameters. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public List<String[]> getQueryStringParams() {
        return queryParams;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public HttpEntity getEntity() {
        return bodyEntity;
    }
}
