// Stand-in for Baidu OCR's BankCardParams (com.baidu.ocr.sdk.model): the photo to read a bank card
// from.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class BankCardParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
