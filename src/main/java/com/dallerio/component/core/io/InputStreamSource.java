/*
 * Anything that can hand out an InputStream; Resource extends it.
 */
package com.dallerio.component.core.io;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamSource {
    InputStream getInputStream() throws IOException;
}
