/*
 * Writes a bitmap as an 80-quality JPEG into a qrcode folder at the external storage root, then
 * asks the media scanner to index it; the result reports whether compression succeeded.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <pre>
 * @Description: 保存位图到相册
 * </pre>
 */
public class SaveBitmapToPhoto {

    // 保存二维码图片到相册
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String name) {
        String paths = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "qrcode";
        boolean isSuccess = false;
        File dir = new File(paths);
        if (!dir.exists()) {
            // mkdir creates only this last folder, so the storage root must already exist.
            dir.mkdir();
        }
        File file = new File(dir, name);
        OutputStream outputStream = null;

        try {
            // An existing file with the same name is overwritten.
            outputStream = new FileOutputStream(file);
            // 第二个参数是图片质量，可以是0到100的范围
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
            // 由文件得到uri
            Uri uri = Uri.fromFile(file);
            // The scan broadcast lets the gallery pick up the new file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure returns false.
            return false;
        }
        if (isSuccess) {
            return true;
        }
        return false;
    }

}
