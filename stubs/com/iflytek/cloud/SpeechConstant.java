// Stand-in for iFlytek MSC's SpeechConstant (com.iflytek.cloud): names of the synthesizer
// parameters the app sets.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String VOICE_NAME = "voice_name";
    /** 0-100; 50 is the normal pace. */
    public static final String SPEED = "speed";
    public static final String VOLUME = "volume";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_LOCAL = "local";
    public static final String STREAM_TYPE = "stream_type";
}
