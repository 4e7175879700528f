/*
 * Checked exception for resource creation; HttpResource wraps malformed URLs in it through the
 * cause-only constructor.
 */
package com.dallerio.component.core.io;

public class ResourceException extends Exception {

    public ResourceException() {
        super();
    }

    public ResourceException(String message) {
        super(message);
    }

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceException(Throwable cause) {
        super(cause);
    }
}
