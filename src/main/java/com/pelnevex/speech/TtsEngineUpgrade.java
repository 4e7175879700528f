/*
 * Downloads a newer pinyin extension file for the TTS module into the app's files directory when
 * the given version is higher than the one stored in the "tts_pinyin_ext" preferences. upgrade
 * either parses a JSON string or takes the values directly. start then runs the check and the
 * download on a background thread inside a class-wide lock, and it records the new version only
 * after the download reports done.
 */
package com.pelnevex.speech;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dallerio.component.core.io.HttpResource;
import com.dallerio.component.core.net.DownloadRequest;
import com.zentenia.common.ActivityMgr;
import com.zentenia.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Map;

import timber.log.Timber;

public class TtsEngineUpgrade {
    private final String url;
    private final int version;

    private TtsEngineUpgrade(int version, String url) {
        this.version = version;
        this.url = url;
    }

    /**
     * 升级TTS拼音模块
     *
     * @param version 版本
     * @param url     下载地址
     */
    public static void upgrade(int version, String url) {
        new TtsEngineUpgrade(version, url).start();
    }

    /**
     * @param updateInfo 含 "version" 与 "url" 的JSON
     */
    public static void upgrade(String updateInfo) {
        try {

            if (TextUtils.isEmpty(updateInfo)) {
                return;
            }

            // Values are read as strings, so version must parse with Integer.parseInt; a
            // non-numeric value throws, and the catch below only logs it.
            Map<String, String> updateInfoMap = JsonUtils.fromJson(updateInfo, new TypeToken<Map<String, String>>() {
            }.getType());
            String version = updateInfoMap.get("version");
            String url = updateInfoMap.get("url");

            //版本或下载地址为空时不更新文件
            if (version == null || url == null) {
                return;
            }
            upgrade(Integer.parseInt(version), url);
        } catch (Exception e) {
            Timber.d("TTS拼音模块升级失败 %s", updateInfo);
        }
    }

    private void start() {
        ThreadUtils.postToBackgroundThread(() -> {
            // The class lock runs upgrades one at a time, and apply updates the in-memory
            // preferences at once. So of two requests for version 3 over a stored 2, only the
            // first downloads.
            synchronized (TtsEngineUpgrade.class) {
                Application application = ActivityMgr.getInstance().getApplication();
                SharedPreferences sharedPreferences = application.getSharedPreferences("tts_pinyin_ext", Context.MODE_PRIVATE);
                // The file name defaults to pinyin_ext.txt unless the preferences hold another;
                // the version reads 0 until a download has succeeded.
                String name = sharedPreferences.getString("name", "pinyin_ext.txt");
                int versionOld = sharedPreferences.getInt("version", 0);
                if (version > versionOld) {
                    try {
                        Timber.d("开始下载TTS拼音模块 %s", url);
                        if (download(name)) {
                            // The version is stored only after a successful download, so a failed
                            // download is tried again on the next request with the same version.
                            sharedPreferences.edit().putInt("version", version).apply();
                            Timber.d("下载TTS拼音模块成功 %s", url);
                        }
                    } catch (Exception e) {
                        Timber.e(e, "下载TTS拼音模块失败 %s", url);
                    }
                }
            }
        });
    }


    private boolean download(String name) throws Exception {
        Application application = ActivityMgr.getInstance().getApplication();
        File file = new File(application.getFilesDir(), name);
        DownloadRequest downloadRequest = DownloadRequest.newRequest(new HttpResource(url));
        downloadRequest.progress((current, total) -> {
            try {
                Timber.d("下载TTS拼音模块进度 %s/%s %s", current, total, (current / total));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return downloadRequest.receive(file).done();
    }
}
