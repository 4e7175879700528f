// Stand-in for okhttputils' GetBuilder (com.zhy.http.okhttp.builder): builds a GET request for the
// served okhttp 3.x client.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Only the URL and headers are kept. The okhttputils GetBuilder also appends addParams query
 * parameters.
 */
public class GetBuilder {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(url).get();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return new RequestCall(builder.build());
    }
}
