/*
 * Holds only a log tag and has no behavior.
 */
package com.draratra.driver95128.speechVoice;

public class SpeechPassenger  {
    private String tag = "SpeechPassenger";
}
