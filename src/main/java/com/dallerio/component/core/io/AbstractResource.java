/*
 * Gives Resource default behaviour built only on getInputStream. Existence and length are found by
 * opening and reading that stream, so a subclass needs to supply just that method.
 */
package com.dallerio.component.core.io;

import android.net.Uri;

import com.dallerio.component.core.util.Assert;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractResource implements Resource {

    @Override
    public boolean exists() {
        try {
            // A resource of zero bytes counts as missing; the stream is opened as a fallback only
            // when measuring throws.
            return contentLength() > 0;
        } catch (IOException ex) {
            try {
                getInputStream().close();
                return true;
            } catch (Throwable isEx) {
                return false;
            }
        }
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public Uri getUri() throws IOException {
        throw new FileNotFoundException("Cannot be resolved to URL");
    }

    @Override
    public long contentLength() throws IOException {
        InputStream is = getInputStream();
        Assert.state(is != null, "resource input stream must not be null");
        try {
            long size = 0;
            byte[] buf = new byte[255];
            int b;
            // Drains the whole stream in 255-byte chunks, e.g. 600 bytes read as 255, 255 and 90,
            // and then closes it, ignoring close errors.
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
