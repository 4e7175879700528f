/*
 * Checked exception for component errors that may carry an integer code; the code stays 0 unless
 * the (code, message) constructor sets it.
 */
package com.dallerio.component.internal.exception;

public class ComponentException extends Exception {
    protected int code;

    public ComponentException() {
        super();
    }

    public ComponentException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public ComponentException(String detailMessage) {
        this(0, detailMessage);
    }

    public ComponentException(String message, Throwable cause) {
        super(message, cause);
    }

    public ComponentException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }
}
