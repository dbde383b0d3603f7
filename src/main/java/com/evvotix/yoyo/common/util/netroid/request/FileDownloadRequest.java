/*
 * Holds one download's URL, output path and headers; FileDownloader calls prepare() and then
 * copies getHeaders() onto the connection.
 */
package com.evvotix.yoyo.common.util.netroid.request;

import java.util.LinkedHashMap;
import java.util.Map;

/** A file to fetch from url into storeFilePath; prepare() sets the request's headers. */
public class FileDownloadRequest {

    public final String storeFilePath;
    public final String url;
    /**
     * Keeps headers in the order they were added; adding a name again replaces its earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public FileDownloadRequest(String storeFilePath, String url) {
        this.storeFilePath = storeFilePath;
        this.url = url;
    }

    public void prepare() {
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
