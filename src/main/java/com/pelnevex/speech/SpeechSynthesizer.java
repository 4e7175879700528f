/*
 * Speaks text through a TextToSpeech engine requested by this app's own package name, takes the
 * speech rate from TtsManager, and reports begin and completion for each utterance to listeners
 * kept by id. Readiness depends on two asynchronous starts: the engine's init callback and a
 * background TtsManager.initModels run. Each start stores its result in a nullable Boolean, where
 * null means not finished, and InitListener is called from whichever start finds the other already
 * set. A stop is reported as ERROR_SPEAK, unlike done.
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

public class SpeechSynthesizer {
    private InitListener initListener;
    /**
     * Null until the matching start has finished; the getters below read null as not ready.
     */
    private Boolean isTtsManagerReady, isTextToSpeechReady;
    private static SpeechSynthesizer INSTANCE;

    /**
     * Only the first call constructs the instance; later calls get the same one, and their
     * arguments are ignored.
     */
    public static SpeechSynthesizer createSynthesizer(Application application, InitListener initListener) {
        if (INSTANCE == null) {
            INSTANCE = new SpeechSynthesizer(application, initListener);
        }
        return INSTANCE;
    }

    /**
     * The rate is stored in TtsManager, and startSpeaking reads it back before each utterance, so
     * a change affects the next speak call, not the current one.
     */
    public void setSpeak(float speak) {
        TtsManager.INSTANCE.setSpeed(speak);
    }


    private TextToSpeech tts;
    private final Map<String, SynthesizerListener> synthesizerListeners = new HashMap<>();
    private final HashMap<String, String> parameter = new HashMap<>();

    public SpeechSynthesizer(Application application, InitListener initListener) {
        this.initListener = initListener;
        // The app's own package name is passed as the engine package, so the platform is asked for
        // the engine whose package is this app.
        String engine = application.getApplicationInfo().packageName;
        tts = new TextToSpeech(application, status -> {
            setTextToSpeechReady(status == TextToSpeech.SUCCESS);
            // If TtsManager has not finished, the background task reports instead. For example,
            // engine SUCCESS with TtsManager not ready makes isReady false and reports -1.
            if (initListener != null && null != isTtsManagerReady) {
                initListener.onInit(this, !this.isReady() ? -1 : SpeechError.SUCCESS);
            }
        }, engine);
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
                // The listener is dropped here, so it gets no further callback for this id after
                // the ERROR_SPEAK below.
                SynthesizerListener synthesizerListener = synthesizerListeners.remove(utteranceId);
                if (synthesizerListener != null) {
                    synthesizerListener.onCompleted(SpeechError.ERROR_SPEAK);
                }
                super.onStop(utteranceId, interrupted);
            }
        });
        ThreadUtils.postToBackgroundThread(() -> {
            TtsManager.INSTANCE.initModels(application);
            setTtsManagerReady(TtsManager.INSTANCE.isReady());
            // This mirrors the engine callback: the background side reports only if the engine has
            // already stored its result.
            if (initListener != null && null != isTextToSpeechReady) {
                initListener.onInit(this, this.isReady() ? SpeechError.SUCCESS : -1);
            }
        });

    }

    private synchronized void setTtsManagerReady(boolean isTtsManagerReady) {
        this.isTtsManagerReady = isTtsManagerReady;

    }

    private synchronized void setTextToSpeechReady(boolean isTextToSpeechReady) {
        this.isTextToSpeechReady = isTextToSpeechReady;
    }

    public synchronized boolean isTextToSpeechReady() {
        return isTextToSpeechReady != null && isTextToSpeechReady;
    }

    public synchronized boolean isTtsManagerReady() {
        return isTtsManagerReady != null && isTtsManagerReady;
    }

    /**
     * True only when both starts have finished and succeeded; either flag still null gives false.
     */
    public synchronized boolean isReady() {
        return isTextToSpeechReady() && isTtsManagerReady();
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
        // The callback-driven flag and the engine must both agree; isSpeak alone stays true after
        // an onStop without interruption.
        return isSpeak && tts.isSpeaking();
    }

    public interface InitListener {
        void onInit(SpeechSynthesizer speechSynthesizer, int code);
    }

    private float volume = 1.0f;

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void startSpeaking(String text, SynthesizerListener synthesizerListener) {
        stopSpeaking();
        int setLanguage = tts.setLanguage(Locale.CHINESE);
        // For a missing or unsupported language nothing is spoken and no id is stored; the
        // listener is answered at once with the matching language error code.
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
        parameters.putFloat("volume", volume);
        // The rate is read from TtsManager on every call; per setSpeechRate, 1.0 is normal speed
        // and 2.0 is twice as fast.
        tts.setSpeechRate(TtsManager.INSTANCE.getSpeed());
        int speechResult = tts.speak(text, TextToSpeech.QUEUE_FLUSH, parameters, utteranceId);
        Timber.d("speechResult=%s", speechResult);
    }

    public interface SynthesizerListener {
        void onSpeakBegin();

        void onCompleted(int code);
    }
}
