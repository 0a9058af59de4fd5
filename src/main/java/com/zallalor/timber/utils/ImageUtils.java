package com.zallalor.timber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for the playing screen.
 */
public class ImageUtils {

    /**
     * Box-blurs a copy of the bitmap scaled down to at most 100 px wide, in two passes of the given
     * radius (rows, then columns). The caller runs it off the main thread.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int radius) {
        int w = Math.min(100, bitmap.getWidth());
        int h = Math.max(1, bitmap.getHeight() * w / bitmap.getWidth());
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, radius, 1, w);
        boxBlur(pixels, h, w, radius, w, 1);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return new BitmapDrawable(context.getResources(), small);
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction. len is the
     * line length, lines the line count, step the index distance between neighbours in a line and
     * lineStep the distance between line starts.
     */
    private static void boxBlur(int[] px, int len, int lines, int radius, int step, int lineStep) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < len; i++) line[i] = px[start + i * step];
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                px[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
