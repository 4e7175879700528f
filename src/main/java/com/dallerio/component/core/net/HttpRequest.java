package com.dallerio.component.core.net;

import java.net.URL;

/**
 * The component library's HTTP request: the served http-request library
 * (com.github.kevinsawicki:http-request), which also supplies {@link HttpRequestException}.
 * receive(Appendable) and closeOutputQuietly() are redeclared here so that JsonRequest, in this
 * package, can chain them.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

    public HttpRequest(CharSequence url, String method) throws HttpRequestException {
        super(url, method);
    }

    public HttpRequest(URL url, String method) throws HttpRequestException {
        super(url, method);
    }

    @Override
    public HttpRequest receive(Appendable appendable) throws HttpRequestException {
        // The superclass returns the same request for chaining, so the cast to this subclass holds
        // and JsonRequest keeps a chain typed as this class.
        return (HttpRequest) super.receive(appendable);
    }

    @Override
    protected HttpRequest closeOutputQuietly() throws HttpRequestException {
        // The same cast as receive: the returned request is this object.
        return (HttpRequest) super.closeOutputQuietly();
    }
}
