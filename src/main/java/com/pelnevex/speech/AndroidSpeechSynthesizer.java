/*
 * Wraps the platform TextToSpeech engine so callers get a begin callback and a completion callback
 * for each utterance, matched by utterance id. The constructor starts the engine and installs a
 * progress listener. startSpeaking stops current speech, sets the Chinese locale with rate and
 * pitch 1.0, files the caller's listener under a timestamp id and speaks at the stored volume. The
 * progress callbacks look that id up and drop it on done, error or stop, while engine start-up is
 * reported through InitListener.
 */
package com.pelnevex.speech;

import android.app.Application;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class AndroidSpeechSynthesizer {
    private static AndroidSpeechSynthesizer INSTANCE;

    /**
     * Only the first call builds the instance; later calls return it and ignore their arguments,
     * so a second InitListener is never told about start-up.
     */
    public static AndroidSpeechSynthesizer createSynthesizer(Application application, InitListener initListener) {
        if (INSTANCE == null) {
            INSTANCE = new AndroidSpeechSynthesizer(application, initListener);
        }
        return INSTANCE;
    }


    private TextToSpeech tts;
    /**
     * Pending listeners by utterance id; an entry is added for each accepted speak call and
     * removed when done, error or stop arrives.
     */
    private final Map<String, SynthesizerListener> synthesizerListeners = new HashMap<>();
    private final HashMap<String, String> parameter = new HashMap<>();

    public AndroidSpeechSynthesizer(Application application, InitListener initListener) {
        // Runs once the engine has bound; any status other than SUCCESS is reported as -1 rather
        // than as a SpeechError constant.
        tts = new TextToSpeech(application, status -> {
            if (initListener == null) {
                return;
            }
            initListener.onInit(this, status == TextToSpeech.SUCCESS ? SpeechError.SUCCESS : -1);
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                isSpeak = true;
                SynthesizerListener synthesizerListener = synthesizerListeners.get(utteranceId);
                if (synthesizerListener != null) {
                    synthesizerListener.onSpeakBegin();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                isSpeak = false;
                SynthesizerListener synthesizerListener = synthesizerListeners.get(utteranceId);
                if (synthesizerListener != null) {
                    synthesizerListener.onCompleted(SpeechError.SUCCESS);
                }
                // Removing the entry after the callback releases the listener; any later event for
                // this id finds nothing and stays silent.
                synthesizerListeners.remove(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                isSpeak = false;
                SynthesizerListener synthesizerListener = synthesizerListeners.get(utteranceId);
                if (synthesizerListener != null) {
                    synthesizerListener.onCompleted(SpeechError.ERROR_SPEAK);
                }
                synthesizerListeners.remove(utteranceId);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                isSpeak = !interrupted;
                SynthesizerListener synthesizerListener = synthesizerListeners.remove(utteranceId);
                if (synthesizerListener != null) {
                    // A stop is no engine failure, which Say would answer by speaking again.
                    synthesizerListener.onCompleted(SpeechError.SUCCESS);
                }
                super.onStop(utteranceId, interrupted);
            }
        });
    }

    public synchronized boolean isReady() {
        return true;
    }

    public boolean setParameter(String key, String value) {
        parameter.put(key, value);
        return true;
    }

    private boolean isSpeak;

    public void stopSpeaking() {
        tts.stop();
    }


    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public void startSpeaking(String text, SynthesizerListener synthesizerListener) {
        // Stopping first, together with QUEUE_FLUSH below, makes each call replace the current
        // speech instead of queuing behind it.
        stopSpeaking();
        int setLanguage = tts.setLanguage(Locale.CHINESE);
        tts.setSpeechRate(1.0f);
        tts.setPitch(1.0f);
        // For a missing or unsupported language nothing is spoken and no id is stored; the
        // listener gets ERROR_LANG_MISSING_DATA or ERROR_LANG_NOT_SUPPORTED straight away on the
        // calling thread.
        if (setLanguage == TextToSpeech.LANG_MISSING_DATA || setLanguage == TextToSpeech.LANG_NOT_SUPPORTED) {
            Timber.e("setLanguage error!");
            if (synthesizerListener != null && setLanguage == TextToSpeech.LANG_MISSING_DATA) {
                synthesizerListener.onCompleted(SpeechError.ERROR_LANG_MISSING_DATA);
            } else if (synthesizerListener != null) {
                synthesizerListener.onCompleted(SpeechError.ERROR_LANG_NOT_SUPPORTED);
            }
            return;
        }
        String utteranceId = String.valueOf(System.currentTimeMillis());
        synthesizerListeners.put(utteranceId, synthesizerListener);
        Bundle parameters = new Bundle();
        // The engine reads "volume" as the per-utterance volume, from 0 (silent) to 1 (full), so
        // setVolume takes effect from the next call.
        parameters.putFloat("volume", volume);
        int speechResult = tts.speak(text, TextToSpeech.QUEUE_FLUSH, parameters, utteranceId);
        Timber.d("speechResult=%s", speechResult);
    }

    public interface InitListener {
        void onInit(AndroidSpeechSynthesizer androidSpeechSynthesizer, int code);
    }

    public interface SynthesizerListener {
        void onSpeakBegin();

        void onCompleted(int code);
    }

    private float volume = 1.0f;

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
