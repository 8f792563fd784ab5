package com.example.administrator.jtxcapp.Zxing;

import android.graphics.Bitmap;
import android.widget.ImageView;

// PENDING (issue 5)
public class CreateQRImageTest {
    public Bitmap createQRImage(String text, ImageView imageView) {
        return null;
    }
}
