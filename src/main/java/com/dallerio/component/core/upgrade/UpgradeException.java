package com.dallerio.component.core.upgrade;

/**
 * Carries an optional numeric code alongside the usual message and cause.
 */
public class UpgradeException extends Exception {

    /**
     * Stays 0 unless the (code, message) constructor is used.
     */
    protected int code;

    /**
     * Creates an {@code Exception} with {@code null} as its error detail
     * message.
     */
    public UpgradeException() {

    }

    /**
     * Constructs a new {@code Exception} class with the current stack trace
     * and the specified detail message.
     *
     * @param message the detail message for this {@code Exception}.
     */
    public UpgradeException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Constructs a new {@code Exception} class with the current stack trace
     * and the specified detail message.
     *
     * @param message the detail message for this {@code Exception}.
     */
    public UpgradeException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@code Exception} class with the current stack trace,
     * the specified detail message and the specified cause.
     *
     * @param message the detail message for this {@code Exception}.
     * @param cause   the cause of this exception.
     */
    public UpgradeException(String message, Throwable cause) {
        super(message, cause);

    }

    /**
     * Constructs a new {@code Exception} class with the current stack trace
     * and the specified cause.
     *
     * @param cause the cause of this exception.
     */
    public UpgradeException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }
}
