package com.draratra.driver95128.utils;

/**
 * Image verification code helper of the login screen. The captcha image now comes from the server
 * (IMAGE_VERFICATION), so LoginActivity only keeps a field of this type and calls nothing on it.
 */
public class CodeUtils {
}
