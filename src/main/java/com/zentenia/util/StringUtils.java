package com.zentenia.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null or "" is empty; whitespace counts as text.
     */
    public static boolean isEmpty(CharSequence str) {
        // Example: " " gives false.
        return str == null || str.length() == 0;
    }
}
