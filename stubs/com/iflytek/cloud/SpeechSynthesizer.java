// Stand-in for iFlytek MSC's SpeechSynthesizer (com.iflytek.cloud), whose engine is a native
// library. There is no sound device here: an utterance is "spoken" at a pace set by the SPEED
// parameter, one character at a time, reporting begin, progress and completion to its
// SynthesizerListener on the main thread. A new utterance or stopSpeaking ends the current one,
// whose listener then gets onCompleted with an error.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final long MILLIS_PER_CHAR_AT_NORMAL_SPEED = 250;

    private static SpeechSynthesizer synthesizer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Object utterance;
    private SynthesizerListener speaking;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Returns 0 once the utterance is under way. */
    public synchronized int startSpeaking(final String text, final SynthesizerListener listener) {
        interrupt();
        final Object token = new Object();
        utterance = token;
        speaking = listener;
        final int length = text == null ? 0 : text.length();
        long pace = MILLIS_PER_CHAR_AT_NORMAL_SPEED * 50 / Math.max(1, intParameter(SpeechConstant.SPEED, 50));
        long now = SystemClock.uptimeMillis();
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBufferProgress(100, 0, length, null);
                    listener.onSpeakBegin();
                }
            }
        }, token, now);
        for (int i = 0; i < length; i++) {
            final int position = i;
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeakProgress((position + 1) * 100 / length, position, position + 1);
                    }
                }
            }, token, now + pace * (i + 1));
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    if (utterance == token) {
                        utterance = null;
                        speaking = null;
                    }
                }
                if (listener != null) {
                    listener.onCompleted(null);
                }
            }
        }, token, now + pace * length);
        return 0;
    }

    public synchronized void stopSpeaking() {
        interrupt();
    }

    public synchronized boolean destroy() {
        interrupt();
        synchronized (SpeechSynthesizer.class) {
            if (synthesizer == this) {
                synthesizer = null;
            }
        }
        return true;
    }

    private void interrupt() {
        if (utterance == null) {
            return;
        }
        handler.removeCallbacksAndMessages(utterance);
        final SynthesizerListener stopped = speaking;
        utterance = null;
        speaking = null;
        if (stopped != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopped.onCompleted(new SpeechError("Speaking was stopped"));
                }
            });
        }
    }

    private int intParameter(String key, int fallback) {
        try {
            return Integer.parseInt(parameters.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
