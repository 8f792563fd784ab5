/*
 * Replaces ImageView's own drawing with a circle. onDraw renders the drawable into a bitmap the
 * size of the view, then fills a circle centred in the view using that bitmap as a shader.
 * Everything outside the inscribed circle stays undrawn, and padding and scaleType are not
 * applied.
 */
package com.example.administrator.jtxcapp.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片画在一个圆里
 */
public class RoundImageView extends ImageView {
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before layout or without an image. createBitmap would reject a zero
        // width or height.
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        //先把图片画到一张和控件一样大的位图上
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A new view-sized bitmap and canvas are allocated on every draw.
        Canvas bitmapCanvas = new Canvas(bitmap);
        // Setting the bounds to the full view size stretches the drawable to fit, whatever its
        // aspect ratio.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(bitmapCanvas);
        //再用这张位图填充一个圆
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is half the shorter side. A 200x100 view gets a circle of radius 50 centred
        // at (100, 50). The circle never leaves the bitmap, so CLAMP never has an effect.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }
}
