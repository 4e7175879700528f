package com.dallerio.component.core.util;

/**
 * State checks for the component library.
 */
public abstract class Assert {

    /**
     * Throws IllegalStateException with the message when the expression is false.
     */
    public static void state(boolean expression, String message) {
        // A true expression returns with no effect; the message is used only when it fails.
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
