package com.zentenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片工具：icons of server menus come as URLs, data:image URIs or resource names.
 */
public class ImageUtil {

    /**
     * Decodes a "data:image/...;base64,..." URI (or bare Base64 text) into a bitmap; null when the
     * bytes are not an image.
     */
    public static Bitmap decode(String data) {
        String base64 = data;
        int comma = data.indexOf(',');
        // Only text after the first comma is decoded. Example: "data:image/png;base64,AAAA"
        // decodes "AAAA".
        if (data.startsWith("data:") && comma >= 0) {
            base64 = data.substring(comma + 1);
        }
        // Text that is not valid Base64 throws IllegalArgumentException here rather than giving
        // null. A null data throws earlier.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Id of the app's drawable (or, failing that, mipmap) of that name, e.g. "icon_wallet"; 0 when
     * there is none.
     */
    public static int getResourceId(Context context, String name) {
        String packageName = context.getPackageName();
        // getIdentifier gives 0 when no resource has that name.
        int id = context.getResources().getIdentifier(name, "drawable", packageName);
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "mipmap", packageName);
        }
        return id;
    }
}
