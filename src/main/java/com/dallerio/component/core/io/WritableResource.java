/*
 * A Resource that can also report whether it is writable and supply an OutputStream.
 */
package com.dallerio.component.core.io;

import java.io.IOException;
import java.io.OutputStream;

public interface WritableResource extends Resource {
    boolean isWritable();

    OutputStream getOutputStream() throws IOException;
}
