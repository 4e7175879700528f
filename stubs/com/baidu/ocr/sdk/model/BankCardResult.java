// Stand-in for Baidu OCR's BankCardResult (com.baidu.ocr.sdk.model): a card read from a photo, with
// the service's JSON answer. The stand-in OCR can't read cards, so it never makes one.
package com.baidu.ocr.sdk.model;

public class BankCardResult {
    private String bankCardNumber;
    private String bankName;
    private String jsonRes;

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
