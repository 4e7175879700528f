package com.zentenia.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * 图片下载保存
 */
public class ImageDownload {

    public interface ImageDownloadCallback {
        /**
         * Called on the main thread; message is the saved path on success, the error otherwise.
         */
        void onResult(boolean success, String message);
    }

    /**
     * Downloads url on a worker thread into the file at path, or into the folder at path under the
     * URL's file name (folders are created), and adds it to the media store so it shows in the
     * gallery.
     */
    public static void download(final Context context, final String url, final String path, final ImageDownloadCallback callback) {
        // Only the application context is kept, so the worker thread holds no Activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String message;
                HttpURLConnection connection = null;
                File file = new File(path);
                try {
                    // A path without a file extension is the folder to save into, under the URL's file name.
                    if (file.isDirectory() || file.getName().indexOf('.') < 0) {
                        file = new File(file, new File(new URL(url).getPath()).getName());
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        // The result of mkdirs is not checked. A folder that cannot be made fails
                        // when the FileOutputStream opens.
                        parent.mkdirs();
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    // Only 2xx goes on. Example: 404 / 100 = 4 fails, while 204 passes and leaves
                    // an empty file.
                    if (code / 100 != 2) {
                        throw new java.io.IOException("HTTP " + code);
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // The scan runs in the background without a callback, so success is reported
                    // before the gallery sees the file.
                    MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
                    success = true;
                    message = file.getAbsolutePath();
                } catch (Exception e) {
                    Timber.e(e, "download %s", url);
                    // Removes a partly written file. When nothing was written, delete just returns
                    // false.
                    file.delete();
                    // Can be null for an exception that has no message.
                    message = e.getMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final boolean result = success;
                final String resultMessage = message;
                // The callback runs exactly once per download, on the main thread, whether it
                // failed or not.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result, resultMessage);
                        }
                    }
                });
            }
        }, "image-download").start();
    }
}
