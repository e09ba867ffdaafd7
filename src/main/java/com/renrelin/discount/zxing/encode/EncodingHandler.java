/*
 * Turns a text into a black-and-white bitmap of a barcode or QR code in the given ZXing format, or
 * returns null when the writer rejects the input. The text is encoded as UTF-8 with a one-module
 * margin, and each set module of the matrix becomes a black pixel and each clear one a white
 * pixel.
 */
package com.renrelin.discount.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class EncodingHandler {

    /**
     * 生成二维码/条形码, 失败返回null
     */
    public static Bitmap createCodeBitMap(String contents, BarcodeFormat format, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The writer may return a matrix of a different size than asked for, so the bitmap
            // below is sized from the matrix and not from width and height.
            matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            // Contents the format cannot hold, or a format with no writer, end here as null
            // instead of an exception.
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row, so with w = 100 the module at x = 3, y = 2 lands
                // at index 203.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w means the rows in pixels are packed with no padding between them.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
