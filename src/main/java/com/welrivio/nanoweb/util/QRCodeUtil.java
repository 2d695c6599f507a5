/*
 * Encodes content with ZXing's QRCodeWriter into a BitMatrix of the requested size. The matrix is
 * then copied module by module into an int array, with black for set modules and white for unset
 * ones, and built into an ARGB_8888 Bitmap. The hints pass charset, error correction and margin
 * through unchanged.
 */
package com.welrivio.nanoweb.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * Draws content as a QR code of width x height pixels. errorCorrection is "L", "M", "Q" or
     * "H", margin the quiet zone in modules; null when the content cannot be encoded.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String charset,
                                            String errorCorrection, String margin, int black, int white) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, charset);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are row-major: (x, y) sits at y * width + x, so with width 200 the pixel (3,
            // 2) lands at index 403. The writer returns a matrix at least as large as requested,
            // so reading it up to width and height stays in range.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? black : white;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
