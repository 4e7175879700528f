package com.zentenia.mqtt;

/**
 * Thrown when a messaging operation cannot be done, e.g. subscribing a topic twice.
 */
public class MessagingException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public MessagingException(String message) {
        super(message);
    }
}
