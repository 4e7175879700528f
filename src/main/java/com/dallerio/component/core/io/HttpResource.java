/*
 * Represents a resource at a URL reached over HttpURLConnection. getInputStream reads through one
 * connection that is created on first use and kept in a field, while newInputStream opens a fresh
 * connection on each call; both use the request method chosen at construction. exists and
 * contentLength open their own connections, which customizeConnection turns into HEAD requests
 * with identity encoding, so they check headers without fetching the body.
 */
package com.dallerio.component.core.io;

import android.net.Uri;

import com.dallerio.component.core.net.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpResource extends AbstractResource {

    private final URL url;
    private final String requestMethod;
    /**
     * Created lazily by getConnection and reused by every later getInputStream call on this
     * instance.
     */
    private HttpURLConnection connection;

    /**
     * Defaults to GET; a malformed URL is reported as the checked ResourceException.
     */
    public HttpResource(CharSequence url) throws ResourceException {
        try {
            this.url = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new ResourceException(e);
        }
        this.requestMethod = "GET";
    }

    public HttpResource(CharSequence url, String requestMethod) throws ResourceException {
        try {
            this.url = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new ResourceException(e);
        }
        this.requestMethod = requestMethod;
    }

    /**
     * Takes an already parsed URL, so no URL parsing can fail here.
     */
    public HttpResource(URL url, String requestMethod) throws ResourceException {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    @Override
    public boolean exists() {
        try {
            URLConnection con = url.openConnection();
            customizeConnection(con);

            HttpURLConnection httpCon = (con instanceof HttpURLConnection ? (HttpURLConnection) con : null);
            if (httpCon != null) {
                // Only 200 and 404 decide outright; any other status, such as 302 or 500, falls
                // through to the Content-Length check.
                int code = httpCon.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    return true;
                } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    return false;
                }
            }
            if (con.getContentLength() >= 0) {
                return true;
            }
            // With no deciding status and no length header, the resource is treated as missing and
            // the HEAD connection is released.
            if (httpCon != null) {
                httpCon.disconnect();
                return false;
            } else {
                getInputStream().close();
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public long contentLength() throws IOException {
        URLConnection con = url.openConnection();
        // Requests identity encoding so that the reported length counts uncompressed bytes.
        con.setRequestProperty("Accept-Encoding", "identity");
        customizeConnection(con);

        int contentLength = con.getContentLength();
        if (contentLength >= 0) {
            return contentLength;
        } else {
            InputStream is = newInputStream();
            try {
                long size = 0;
                byte[] buf = new byte[255];
                int b;
                while ((b = is.read(buf)) != -1) {
                    size += b;
                }
                return size;
            } finally {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    @Override
    public Uri getUri() throws IOException {
        return Uri.parse(url.toString());
    }

    /**
     * Opens a new connection on each call and leaves the cached one untouched; on failure the new
     * connection is disconnected before the error is rethrown.
     */
    public InputStream newInputStream() throws IOException {
        URLConnection con = createConnection();
        try {
            return con.getInputStream();
        } catch (IOException ex) {
            if (con instanceof HttpURLConnection) {
                HttpURLConnection httpCon = (HttpURLConnection) con;
                httpCon.disconnect();
            }
            throw ex;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        URLConnection con = getConnection();
        try {
            return con.getInputStream();
        } catch (IOException ex) {
            if (con instanceof HttpURLConnection) {
                HttpURLConnection httpCon = (HttpURLConnection) con;
                httpCon.disconnect();
            }
            throw ex;
        }
    }

    public HttpURLConnection getConnection() {
        if (connection == null) {
            connection = createConnection();
        }
        return connection;
    }

    /**
     * Declares no checked exception, so failures from openConnection or setRequestMethod, such as
     * an unsupported method name, leave as the unchecked HttpRequest.HttpRequestException.
     */
    private HttpURLConnection createConnection() {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(requestMethod);
            return conn;
        } catch (IOException e) {
            throw new HttpRequest.HttpRequestException(e);
        }
    }

    protected void customizeConnection(URLConnection connection) throws IOException {
        if (connection instanceof HttpURLConnection) {
            customizeConnection((HttpURLConnection) connection);
        }
    }

    protected void customizeConnection(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("HEAD");
        connection.setRequestProperty("Accept-Encoding", "identity");
    }
}
