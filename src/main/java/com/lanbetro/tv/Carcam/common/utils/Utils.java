/*
 * Scales a bitmap to an exact size and cuts the largest centred circle out of one. The two methods
 * are independent, so a caller can chain them to size an image and then round it.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/** Bitmap helpers for the QR code's avatar. */
public class Utils {

    /** The bitmap scaled to width x height. */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        // A null bitmap or a non-positive target size is returned unchanged instead of reaching
        // createBitmap.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Each axis scales by target over source, so 200x100 to 50x50 gives 0.25 and 0.5; the
        // final true asks for filtering while scaling.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The largest centred circle of the bitmap, transparent outside it. */
    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The circle's diameter is the shorter side, so a 300x200 bitmap gives a 200x200 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        // Shifts the shader so the square's centre sits on the bitmap's centre: for 300x200 the
        // shift is -50 in x and 0 in y.
        m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        // Pixels outside the circle are never drawn, so they stay transparent in the ARGB_8888
        // output.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
