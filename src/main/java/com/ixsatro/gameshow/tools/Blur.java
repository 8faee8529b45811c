package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java (no RenderScript): three passes of a horizontal and a vertical box blur,
 * which come close to a Gaussian blur.
 */
public class Blur {

    /**
     * Returns a blurred copy of src; radius is in pixels.
     */
    public static Bitmap fastblur(Context context, Bitmap src, int radius) {
        // Works on a mutable ARGB_8888 copy so that src stays untouched and every pixel is one
        // packed int.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each of the three passes blurs by radius/3, so radius 9 gives box radius 3 and a window
        // of 7. A radius below 3 gives 0, and the bitmap comes back unblurred.
        int boxRadius = radius / 3;
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal blur writes into tmp and the vertical one writes back, so each pass
            // ends in pixels.
            boxBlur(pixels, tmp, w, h, boxRadius, true);
            boxBlur(tmp, pixels, w, h, boxRadius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One running-sum box blur of radius r along rows (horizontal) or columns, from in to out; the
     * edge pixels are repeated beyond the border.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Primes the window around position 0 with clamped indices, so at the left edge the
            // first pixel counts r+1 times.
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, length) * step];
                // The >>> shift keeps alpha 255 positive; >> would sign-extend it.
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each channel sum is divided by window, so for r=3 seven values are divided by 7.
                // Results stay within 0..255, so no channel spills into the next.
                out[base + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                // Slides the window: add the pixel entering at i+r+1 and drop the one leaving at
                // i-r, so each pixel costs constant time.
                int add = in[base + clamp(i + r + 1, length) * step];
                int sub = in[base + clamp(i - r, length) * step];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                sb += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
