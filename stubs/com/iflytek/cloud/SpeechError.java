// Stand-in for iFlytek MSC's SpeechError (com.iflytek.cloud): why an utterance did not finish.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(String description) {
        super(description);
    }
}
