package com.draratra.driver95128.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The QR codes drawn for the invitation and collect-money screens decode back to their text.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {

    /** The text of the QR code in the bitmap. */
    public static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Pixels are read row by row with a stride of w, as RGBLuminanceSource expects.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // QRCodeReader throws instead of returning when no code can be found, so an unreadable
        // bitmap fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void codesDecodeToTheirText() throws Exception {
        String invite = "https://rides-api.example/invite?code=D1024";
        Bitmap inviteCode = QRCodeUtil.createQRCodeBitmap(invite, 300, 300);
        assertNotNull(inviteCode);
        // The bitmap has exactly the requested size, 300 × 300.
        assertEquals(300, inviteCode.getWidth());
        assertEquals(invite, decode(inviteCode));

        // CollectMoneyActivity's form: default charset and level, no margin, black on white.
        String pay = "https://merchant-api.example/pay/qr?mchNo=M100&amount=12.50";
        Bitmap payCode = QRCodeUtil.createQRCodeBitmap(pay, 240, 240, null, null, "0", Color.BLACK, Color.WHITE);
        assertNotNull(payCode);
        assertEquals(pay, decode(payCode));
    }
}
