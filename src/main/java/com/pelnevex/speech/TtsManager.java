package com.pelnevex.speech;

import android.app.Application;

/**
 * The app's own ("tensorflow") speech engine. Its neural voice models are not part of this build, so speaking goes
 * through the platform TextToSpeech (see {@link SpeechSynthesizer}) at the speed set here; the pinyin extension that
 * {@link TtsEngineUpgrade} downloads into files/ stays there for those models.
 */
public enum TtsManager {
    INSTANCE;

    private volatile boolean ready;

    private volatile float speed = 1.0f;

    /**
     * Loads the models; with none in this build the manager is ready at once. Runs on a background thread.
     */
    public void initModels(Application application) {
        // Nothing to load, so ready is set at once. The volatile field makes it visible to other
        // threads without locking.
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Speech rate, 1.0 is normal.
     */
    public void setSpeed(float speed) {
        // Not checked: zero and negative values are stored as given.
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
