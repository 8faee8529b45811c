package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dordero.core.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image loading: one Volley ImageLoader for the whole app (its own queue and a memory cache), and
 * saving bitmaps to files.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();
    private static ImageLoader sImageLoader;

    /**
     * synchronized, so two threads cannot each build a loader and a request queue.
     */
    public static synchronized ImageLoader getImageLoader(Context context) {
        if (sImageLoader == null) {
            // The application context keeps the static loader from holding on to an Activity.
            sImageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new BitmapCache());
        }
        return sImageLoader;
    }

    /**
     * Writes the bitmap as PNG to dir/fileName (replacing it) and returns the file's absolute path,
     * or null when it could not be written.
     */
    public static String saveBitmap(File dir, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(e));
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Memory cache of decoded images, up to an eighth of the heap.
     */
    public static class BitmapCache implements ImageLoader.ImageCache {

        private final LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            // The size is in bytes, matching sizeOf, so a 268435456-byte heap gives a
            // 33554432-byte cache.
            int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The bitmap's byte size: a 100x100 ARGB_8888 bitmap gives 400 * 100 = 40000.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            // The key is whatever ImageLoader passes in, which need not be the bare URL.
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }
}
