// Stand-in for Baidu OCR's OCR client (com.baidu.ocr.sdk), a remote recognition service behind a
// native licence library. Signing in with an API key and secret gives a local session token. Bank
// card recognition checks the token and the photo it is given, then reports, through onError, that
// it can't read the card: there is no recognition engine here, so the app's manual-entry path runs.
// Answers come on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.File;
import java.util.UUID;

public class OCR {
    private static OCR instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile AccessToken token;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
            fail(listener, "API key and secret key are required");
            return;
        }
        // No request goes to the service, so any non-empty key and secret give a token, while
        // Baidu's service refuses keys it does not know.
        final AccessToken issued = new AccessToken(UUID.randomUUID().toString());
        token = issued;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(issued);
            }
        });
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        File image = params == null ? null : params.getImageFile();
        if (token == null) {
            fail(listener, "No access token: call initAccessTokenWithAkSk first");
        } else if (image == null || !image.isFile()) {
            fail(listener, "Image file not found: " + image);
        } else if (!isImage(image)) {
            fail(listener, "Not an image: " + image);
        } else {
            fail(listener, "Bank card not recognised: this stand-in has no recognition engine and can't read a card");
        }
    }

    private static boolean isImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public void release() {
        token = null;
    }

    private void fail(final OnResultListener<?> listener, String message) {
        final OCRError error = new OCRError(message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
