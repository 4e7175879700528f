package com.draratra.driver95128.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * QR codes for the invitation, SVIP payment and collect-money screens, drawn with ZXing.
 */
public class QRCodeUtil {

    /**
     * A black-on-white QR code of the text, UTF-8, error correction H, margin of 2 modules.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        // These defaults give the densest error correction and a narrow quiet zone.
        return createQRCodeBitmap(content, width, height, "UTF-8", "H", "2", Color.BLACK, Color.WHITE);
    }

    /**
     * A QR code of the text in a width x height bitmap.
     *
     * @param characterSet         text encoding, or null for ZXing's default
     * @param errorCorrectionLevel "L", "M", "Q" or "H", or null for ZXing's default
     * @param margin               quiet zone in modules ("0" for none), or null for ZXing's default
     * @param colorBlack           colour of the dark modules
     * @param colorWhite           colour of the light modules
     * @return the bitmap, or null for empty text, a non-positive size or text that can't be
     * encoded
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String characterSet,
                                            String errorCorrectionLevel, String margin,
                                            int colorBlack, int colorWhite) {
        // Empty text or a size of zero or less returns null without calling ZXing or creating a
        // bitmap.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        if (!TextUtils.isEmpty(characterSet)) {
            hints.put(EncodeHintType.CHARACTER_SET, characterSet);
        }
        if (!TextUtils.isEmpty(errorCorrectionLevel)) {
            hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        }
        if (!TextUtils.isEmpty(margin)) {
            // A non-numeric margin or an unknown level makes encode throw
            // IllegalArgumentException, which is caught below and gives null.
            hints.put(EncodeHintType.MARGIN, margin);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // One int per pixel. A 500 x 500 code needs 250,000 ints, about 1 MB, on top of the
            // bitmap's own 1 MB.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index y * width + x matches the stride width passed to setPixels.
                    pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Timber.e(e, "createQRCodeBitmap");
            return null;
        }
    }

    /**
     * Decodes a Base64 image (optionally a "data:image/...;base64," URL) into a bitmap; null when
     * it is not one.
     */
    public static Bitmap stringToBitmap(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        String data = string;
        // Only what follows "base64," is decoded. "data:image/png;base64,AAAA" becomes "AAAA", and
        // text without the marker is decoded whole.
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            // decode throws IllegalArgumentException on malformed Base64. decodeByteArray returns
            // null for bytes that are not an image.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Timber.e(e, "stringToBitmap");
            return null;
        }
    }
}
