package net.glxn.qrgen.android;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Stand-in for the QRGen Android library, which no registry here serves: zxing's encoder makes
 * the QR code.
 */
public class QRCode {
    private static final int SIZE = 250;
    private final String text;

    private QRCode(String text) {
        this.text = text;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public Bitmap bitmap() {
        try {
            return new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
