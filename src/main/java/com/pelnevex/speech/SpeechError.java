/*
 * Integer result codes handed to init and completion listeners; 0 means success.
 */
package com.pelnevex.speech;

public class SpeechError {
    public static final int SUCCESS = 0;
    public static final int ERROR_LANG_MISSING_DATA = 1;
    public static final int ERROR_LANG_NOT_SUPPORTED = 2;
    public static final int ERROR_SPEAK = 3;
}
