/*
 * Encodes a non-empty string as a 400x400 QR code with ZXing and copies the bit matrix into an
 * ARGB pixel array, black for set modules and white otherwise. It then shows the bitmap in the
 * given ImageView and returns it. Null or empty text, and any encoding failure, return null
 * without touching the view.
 */
package com.example.administrator.jtxcapp.Zxing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class CreateQRImageTest {
    private static final int QR_WIDTH = 400, QR_HEIGHT = 400;

    /**
     * 把 text 生成二维码，显示在 imageView 上并返回；text 为空时返回 null
     */
    public Bitmap createQRImage(String text, ImageView imageView) {
        if (text == null || "".equals(text)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // CHARACTER_SET makes non-ASCII text be encoded as UTF-8 bytes inside the code.
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // The buffer is row-major: pixel (x, y) sits at y * QR_WIDTH + x, so (3, 2) is index
            // 803.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    pixels[y * QR_WIDTH + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // A stride of QR_WIDTH matches the row-major layout filled above, so each row of the
            // buffer becomes one bitmap row.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            imageView.setImageBitmap(bitmap);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
