package com.pelnevex.speech;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * Models of the app's own ("tensorflow") speech engine. The neural voice models are not part of this
 * build, so speaking itself goes through the platform TextToSpeech (see {@link SpeechSynthesizer});
 * what is loaded here is the pinyin extension dictionary that {@link TtsEngineUpgrade} downloads into
 * files/ (name and version in the "tts_pinyin_ext" preferences): one entry a line, the word, then its
 * pinyin, separated by whitespace.
 */
public enum TtsManager {
    INSTANCE;

    private final Map<String, String> pinyinExt = new ConcurrentHashMap<>();

    private volatile boolean ready;

    private volatile float speed = 1.0f;

    /**
     * Loads the pinyin extension if one was downloaded; the manager is ready afterwards even without
     * it. Runs on a background thread.
     */
    public synchronized void initModels(Application application) {
        SharedPreferences preferences = application.getSharedPreferences("tts_pinyin_ext", Context.MODE_PRIVATE);
        File file = new File(application.getFilesDir(), preferences.getString("name", "pinyin_ext.txt"));
        pinyinExt.clear();
        if (file.isFile()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+", 2);
                    if (parts.length == 2) {
                        pinyinExt.put(parts[0], parts[1]);
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "load %s", file);
            }
        }
        Timber.d("TtsManager ready, pinyin extension entries: %s", pinyinExt.size());
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Speech rate, 1.0 is normal; values of 0 or below are ignored.
     */
    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }
}
