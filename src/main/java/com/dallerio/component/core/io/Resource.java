/*
 * Readable resource contract: stream access plus queries for existence, openness, readability, URI
 * and byte length.
 */
package com.dallerio.component.core.io;

import android.net.Uri;

import java.io.IOException;

public interface Resource extends InputStreamSource {

    boolean exists();

    boolean isOpen();

    boolean isReadable();

    Uri getUri() throws IOException;

    long contentLength() throws IOException;
}
