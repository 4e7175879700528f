package com.draratra.driver95128.utils;

/**
 * Character checks behind the password rule of PasswordActivity: 8-16 characters holding at least
 * two of letters, digits and special characters (letter and digit, or letter/digit and special).
 */
public class PwdCheckUtil {

    /**
     * Whether the text holds at least one letter (a-z, A-Z) and at least one digit.
     */
    public boolean isLetterDigit(String str) {
        // Null or empty text gives false. "abc" is false, "abc1" is true.
        return hasLetter(str) && hasDigit(str);
    }

    /**
     * Whether the text holds at least one letter or digit.
     */
    public boolean isLetterOrDigit(String str) {
        // Only special characters, e.g. "!@#", gives false.
        return hasLetter(str) || hasDigit(str);
    }

    /**
     * Whether the text holds at least one special character: anything but an ASCII letter, a digit
     * or white space.
     */
    public boolean isSpecialChar(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Letters outside ASCII, such as Chinese characters, count as special. White space
            // never does.
            if (!isAsciiLetter(c) && !isDigit(c) && !Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasLetter(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (isAsciiLetter(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasDigit(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (isDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Only ASCII 0-9 count. Digits of other scripts are special characters here.
     */
    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
