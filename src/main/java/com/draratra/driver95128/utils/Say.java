/*
 * Speaks text through one of three speech engines and plays short audio assets. startTTS reads the
 * engine setting on every call: "tensorflow" uses the pelnevex SpeechSynthesizer. "system" uses
 * the Android-backed synthesizer and falls back to the pelnevex one when it reports failure. Any
 * other value uses the iflytek SpeechSynthesizer in local mode. Each engine lives in a static
 * field shared by all callers, so stopTTS can silence whichever ones exist. releaseMediaPlayer
 * frees the shared MediaPlayer and the iflytek engine, and the next iflytek call recreates it.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.sys.SysConfigs;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.pelnevex.speech.AndroidSpeechSynthesizer;
import com.pelnevex.speech.ThreadUtils;

import java.io.IOException;

import timber.log.Timber;

/**
 * <pre>
 * @Description: 语音播报
 * </pre>
 */
public class Say {

    /**
     * mTts and qvTts are created lazily once and then reused; androidTts is replaced on every
     * startAndroidTts call.
     */
    private static SpeechSynthesizer mTts;
    private static com.pelnevex.speech.SpeechSynthesizer qvTts;
    private static AndroidSpeechSynthesizer androidTts;

    /**
     * Fire-and-forget form: moves to a background thread and speaks with no completion callback.
     */
    public static void startTTS(final String content) {
        ThreadUtils.postToBackgroundThread(new Runnable() {
            @Override
            public void run() {
                startTTS(content, null);
            }
        });
    }

    /**
     * Runs on the caller's thread. The completed Runnable goes straight to the tensorflow and
     * iflytek engines; for the system engine it runs only after a successful result, or after the
     * fallback engine finishes.
     */
    public static void startTTS(final String content, final Runnable completed) {
        if ("tensorflow".equalsIgnoreCase(SysConfigs.getTtsEngineV2())) {
            startQvTts(content, completed);
        } else if ("system".equalsIgnoreCase(SysConfigs.getTtsEngineV2())) {
            startAndroidTts(content, new Callback() {
                @Override
                public void onResult(Object... objects) {
                    // startAndroidTts always passes a single Boolean as the first argument, so
                    // this cast matches both of its calls.
                    boolean result = (boolean) objects[0];
                    Timber.d("startTTS. result： %s", result);
                    // If the system engine fails, the text is retried on the tensorflow engine;
                    // otherwise the completed callback runs here.
                    if (!result) {
                        startQvTts(content, completed);
                    } else if (completed != null) {
                        completed.run();
                    }
                }
            });
        } else {
            startXfTts(content, completed);
        }
    }

    /**
     * Creates a fresh synthesizer on each call and speaks once initialisation reports status 0; a
     * nonzero status reports false to the callback so startTTS can fall back.
     */
    public static void startAndroidTts(final String content, final Callback callback) {
        Timber.d("startTTS.startAndroidTts %s", content);
        AndroidSpeechSynthesizer.SynthesizerListener synthesizerListener = new AndroidSpeechSynthesizer.SynthesizerListener() {

            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onCompleted(int i) {
                if (callback != null) {
                    // Completion code 0 means success; any other code becomes false.
                    callback.onResult(i == 0);
                }
            }
        };
        androidTts = AndroidSpeechSynthesizer.createSynthesizer(MyApplication.getInstance().getApplication(), new com.pelnevex.speech.AndroidSpeechSynthesizer.InitListener() {

            @Override
            public void onInit(com.pelnevex.speech.AndroidSpeechSynthesizer synthesizer, int i) {
                if (i == 0) {
                    synthesizer.startSpeaking(content, synthesizerListener);
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
        if (androidTts.isReady()) {
            androidTts.startSpeaking(content, synthesizerListener);
        }
    }

    /**
     * Creates the engine once: the first text is spoken from onInit, later texts are spoken
     * directly. Volume and speed are reapplied from SysConfigs before each utterance, so changed
     * settings take effect on the next call. If the existing engine is not ready, the text is not
     * spoken and completed is not run.
     */
    public static void startQvTts(final String content, final Runnable completed) {
        Timber.d("startTTS.startQvTts %s", content);
        com.pelnevex.speech.SpeechSynthesizer.SynthesizerListener synthesizerListener = new com.pelnevex.speech.SpeechSynthesizer.SynthesizerListener() {

            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onCompleted(int i) {
                if (completed != null) {
                    completed.run();
                }
            }
        };
        if (qvTts == null) {
            qvTts = com.pelnevex.speech.SpeechSynthesizer.createSynthesizer(MyApplication.getInstance().getApplication(), new com.pelnevex.speech.SpeechSynthesizer.InitListener() {

                @Override
                public void onInit(com.pelnevex.speech.SpeechSynthesizer synthesizer, int i) {
                    synthesizer.setVolume(SysConfigs.getTtsVolume());
                    synthesizer.setSpeak(SysConfigs.getTtsSpeed());
                    synthesizer.startSpeaking(content, synthesizerListener);
                }
            });
        } else {
            if (qvTts.isReady()) {
                qvTts.setVolume(SysConfigs.getTtsVolume());
                qvTts.setSpeak(SysConfigs.getTtsSpeed());
                qvTts.startSpeaking(content, synthesizerListener);
            }
        }
    }

    public static void startXfTts(final String content, final Runnable completed) {
        try {
            Timber.d("startTTS.startXfTts %s", content);
            // When voice is switched off or the text is empty, the method returns without speaking
            // and without running completed.
            if (!Constants.isOpenVoice || TextUtils.isEmpty(content)) {
                Timber.d("startTTS 未开启语音播报 %s", content);
                return;
            }
            // Parameters are set before every utterance because the engine is shared; speed and
            // volume here are fixed strings, not values read from SysConfigs.
            Runnable playRunnable = () -> {
                Timber.d("startTTS.startXfTts.playRunnable");
                if (mTts == null) {
                    Timber.e("startTTS.startXfTts.playRunnablec error:mtts is null");
                    return;
                }
                mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
                mTts.setParameter(SpeechConstant.SPEED, "60");
                mTts.setParameter(SpeechConstant.VOLUME, "90");
                //设置离线本地引擎
                mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
                mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
                // Points the offline engine at the bundled resource files built by
                // getResourcePath.
                mTts.setParameter("tts_res_path", getResourcePath(MyApplication.getInstance().getApplication()));
                Timber.d("startTTS.startXfTts.startSpeaking");
                mTts.startSpeaking(content, new SynthesizerListener() {
                    @Override
                    public void onSpeakBegin() {
                        //暂停导航播报
                        if (ReceiptingActivity.mAMapNavi != null) {
                            ReceiptingActivity.mAMapNavi.stopSpeak();
                        }
                    }

                    @Override
                    public void onSpeakPaused() {
                    }

                    @Override
                    public void onSpeakResumed() {
                    }

                    @Override
                    public void onSpeakProgress(int percent, int beginPos, int endPos) {
                        if (isTelephonyCalling(MyApplication.getInstance().getApplication())) {
                            return;
                        }
                    }

                    @Override
                    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
                        Timber.d("startTTS onBufferProgress %s percent: %s", info, percent);
                    }

                    @Override
                    public void onCompleted(SpeechError error) {
                        // Restarts the navigation voice that onSpeakBegin stopped, then runs
                        // completed whether or not error is null.
                        if (ReceiptingActivity.mAMapNavi != null) {
                            ReceiptingActivity.mAMapNavi.startSpeak();
                        }
                        if (completed != null) {
                            completed.run();
                        }
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {
                    }
                });
            };
            // On first use the engine is created and speaking waits for onInit, which posts
            // playRunnable to the main thread; later calls play at once on the current thread.
            if (mTts == null) {
                Timber.d("startTTS.startXfTts.createSynthesizer");
                mTts = SpeechSynthesizer.createSynthesizer(MyApplication.getInstance().getApplication(), new InitListener() {
                    @Override
                    public void onInit(int code) {
                        Timber.d("startTTS.startXfTts.onInit");
                        ThreadUtils.postToMainThread(() -> playRunnable.run());
                    }
                });
            } else {
                Timber.d("startTTS.startXfTts.run");
                playRunnable.run();
            }
        } catch (Exception e) {
            // Any exception is only logged, and completed is not run in that case.
            Timber.e(e, "TTS播放错误");
        }
    }

    /**
     * One MediaPlayer reused by every playMedia call; starting a new clip resets it and cuts off
     * the one playing.
     */
    private static MediaPlayer player;
    /**
     * Stopping and resetting after each clip returns the player to the idle state, so the next
     * setDataSource is allowed.
     */
    private static MediaPlayer.OnCompletionListener onCompListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            mp.reset();
        }
    };
    private static MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.stop();
            mp.reset();
            // Returning false makes MediaPlayer also call the completion listener after an error.
            return false;
        }
    };

    /**
     * True while a call is ringing or off-hook; the telephony service is looked up from the
     * application instance.
     */
    private static boolean isTelephonyCalling(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.getCallState()
                || TelephonyManager.CALL_STATE_RINGING == telephonyManager.getCallState();
    }

    /**
     * Builds the list that tts_res_path expects: the common resource, a semicolon, then the voice
     * resource, both read from assets.
     */
    private static String getResourcePath(Context context) {
        StringBuffer tempBuffer = new StringBuffer();
        // 合成通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/common.jet"));
        tempBuffer.append(";");
        // 发音人资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/xiaoyan.jet"));
        return tempBuffer.toString();
    }

    /**
     * Stops only engines that were already created; the MediaPlayer is left alone and nothing is
     * released.
     */
    public static void stopTTS() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
        if (qvTts != null) {
            qvTts.stopSpeaking();
        }
        if (androidTts != null) {
            androidTts.stopSpeaking();
        }
    }

    /**
     * path is relative to the assets folder. Nothing plays while voice is off, and errors are
     * printed and swallowed.
     */
    public static void playMedia(String path) {
        // 音频文件名
        if (Constants.isOpenVoice) {
            try {
                AssetFileDescriptor fileDescriptor =
                        MyApplication.getInstance().getAssets().openFd(path);
                if (player == null) player = new MediaPlayer();
                // Calling reset before setDataSource makes a reused player valid, whatever state
                // the previous clip left it in.
                player.reset();
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                player.setOnCompletionListener(onCompListener);
                player.setOnErrorListener(onErrorListener);
                // Preparation is asynchronous; the clip starts in onPrepared.
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                fileDescriptor.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each release step is wrapped separately so a failure in one does not skip the other. mTts is
     * destroyed and set to null.
     */
    public static void releaseMediaPlayer() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }

        try {
            if (mTts != null) {
                mTts.stopSpeaking();
                mTts.destroy();
                mTts = null;
            }
        } catch (Exception e) {
        }
    }

}
