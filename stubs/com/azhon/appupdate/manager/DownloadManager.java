// Stand-in for AppUpdate 3.x's DownloadManager (com.azhon.appupdate.manager), which the registry
// does not serve: downloads the APK over HTTP (okhttp) into the app's files dir under the APK name,
// reports start / progress / done / error / cancel to the configuration's OnDownloadListener on the
// main thread, and, when the configuration asks for it, opens the installer on the finished file.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

public class DownloadManager {
    private static DownloadManager instance;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkName = "update.apk";
    private String apkUrl;
    /**
     * Stored but never read: this stub shows no notification, so the icon the library uses for its
     * download notification has no use here.
     */
    private int smallIcon;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private volatile Call call;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        // One per application (a host that starts the app again gets a manager for its files).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration == null ? new UpdateConfiguration() : configuration;
        return this;
    }

    public boolean isDownloading() {
        return call != null;
    }

    /** Starts the download unless one is already running. */
    public synchronized void download() {
        if (call != null) {
            return;
        }
        final OnDownloadListener listener = configuration.getOnDownloadListener();
        final boolean jumpInstallPage = configuration.isJumpInstallPage();
        final File apk = new File(context.getFilesDir(), apkName);
        final Call current;
        try {
            current = CLIENT.newCall(new Request.Builder().url(apkUrl).build());
        } catch (RuntimeException e) {
            // No URL, or not an http(s) one.
            report(listener, new Runnable() {
                @Override
                public void run() {
                    listener.error(new IllegalArgumentException("Bad APK URL: " + apkUrl, e));
                }
            });
            return;
        }
        call = current;
        report(listener, new Runnable() {
            @Override
            public void run() {
                listener.start();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save(current, apk, listener);
                    finished(current);
                    if (configuration.isEnableLog()) {
                        Timber.d("APK downloaded to %s", apk);
                    }
                    report(listener, new Runnable() {
                        @Override
                        public void run() {
                            listener.done(apk);
                        }
                    });
                    if (jumpInstallPage) {
                        openInstaller(apk);
                    }
                } catch (final IOException e) {
                    finished(current);
                    apk.delete();
                    // A cancelled download has already been reported by cancel().
                    if (!current.isCanceled()) {
                        report(listener, new Runnable() {
                            @Override
                            public void run() {
                                listener.error(e);
                            }
                        });
                    }
                }
            }
        }, "apk-download").start();
    }

    private void save(Call current, File apk, final OnDownloadListener listener) throws IOException {
        Response response = current.execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + apkUrl);
            }
            ResponseBody body = response.body();
            final int max = (int) body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                int total = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    int percent = max > 0 ? (int) (total * 100L / max) : -1;
                    if (percent != lastPercent || max <= 0) {
                        lastPercent = percent;
                        final int progress = total;
                        report(listener, new Runnable() {
                            @Override
                            public void run() {
                                listener.downloading(max, progress);
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
    }

    private synchronized void finished(Call current) {
        if (call == current) {
            call = null;
        }
    }

    private void openInstaller(File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Timber.e(e, "No installer for %s", apk);
        }
    }

    private void report(OnDownloadListener listener, Runnable event) {
        if (listener != null) {
            mainHandler.post(event);
        }
    }

    /** Stops a running download and reports it cancelled. */
    public synchronized void cancel() {
        Call current = call;
        if (current != null) {
            call = null;
            current.cancel();
            final OnDownloadListener listener = configuration.getOnDownloadListener();
            report(listener, new Runnable() {
                @Override
                public void run() {
                    listener.cancel();
                }
            });
        }
    }

    /** Forgets the configuration; the next getInstance makes a fresh manager. */
    public synchronized void release() {
        cancel();
        configuration = new UpdateConfiguration();
        synchronized (DownloadManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
