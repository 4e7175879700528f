package com.dallerio.component.utils;

/**
 * Stream helpers: the served commons-io IOUtils (copy(InputStream, OutputStream),
 * closeQuietly(Closeable) ...).
 */
public class IOUtils extends org.apache.commons.io.IOUtils {
}
