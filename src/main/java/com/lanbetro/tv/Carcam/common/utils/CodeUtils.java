package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/** QR codes (zxing). */
public class CodeUtils {
    private static final String TAG = "CodeUtils";

    private static BitMatrix encode(String content, int width, int height, ErrorCorrectionLevel level) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 1);
        return new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** A QR code of the text, width x height; null for empty text or when it cannot be encoded. */
    public static Bitmap createCodeBitmapWithText(String content, int width, int height) {
        if (StringUtil.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            return toBitmap(encode(content, width, height, ErrorCorrectionLevel.M));
        } catch (WriterException e) {
            Log.e(TAG, "二维码生成失败 : " + e);
            return null;
        }
    }

    /**
     * A QR code of the text with the logo drawn in its middle (at the logo's own size, at most a
     * fifth of the code). The high error-correction level keeps it readable under the logo.
     */
    public static Bitmap cretateCodeImageWithTextAndBitmap(String content, int width, int height, Bitmap logo) throws WriterException {
        if (StringUtil.isEmpty(content)) {
            throw new WriterException("empty content");
        }
        Bitmap code = toBitmap(encode(content, width, height, ErrorCorrectionLevel.H));
        if (logo == null) {
            return code;
        }
        int max = Math.min(code.getWidth(), code.getHeight()) / 5;
        int lw = Math.min(logo.getWidth(), max);
        int lh = Math.min(logo.getHeight(), max);
        int left = (code.getWidth() - lw) / 2;
        int top = (code.getHeight() - lh) / 2;
        Canvas canvas = new Canvas(code);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + lw, top + lh), null);
        return code;
    }
}
