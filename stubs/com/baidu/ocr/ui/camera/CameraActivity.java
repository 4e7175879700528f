// Stand-in for Baidu OCR UI's CameraActivity (com.baidu.ocr.ui.camera), a camera screen. There is
// no camera here: the screen hands back, as the shot, the picture already at KEY_OUTPUT_FILE_PATH
// (RESULT_OK) and closes; with no picture there it closes with RESULT_CANCELED. KEY_NATIVE_MANUAL
// (the vendor's native card-edge detection) has nothing to act on.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_NATIVE_MANUAL = "nativeManual";
    public static final String CONTENT_TYPE_BANK_CARD = "bankCard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String path = request.getStringExtra(KEY_OUTPUT_FILE_PATH);
        File shot = path == null ? null : new File(path);
        if (shot != null && shot.isFile() && shot.length() > 0) {
            Intent result = new Intent();
            result.putExtra(KEY_CONTENT_TYPE, request.getStringExtra(KEY_CONTENT_TYPE));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
