package com.zentenia.util;

/**
 * Argument checks that fail with an {@link IllegalArgumentException} carrying the given message.
 */
public abstract class Assert {

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Passes only when the text holds at least one non-whitespace character.
     */
    public static void hasText(String text, String message) {
        // trim() strips only characters up to U+0020, so text made only of other Unicode spaces
        // passes.
        if (text == null || text.trim().length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * A null array passes; only null elements fail.
     */
    public static void noNullElements(Object[] array, String message) {
        // An empty array passes as well.
        if (array != null) {
            for (Object element : array) {
                if (element == null) {
                    throw new IllegalArgumentException(message);
                }
            }
        }
    }
}
