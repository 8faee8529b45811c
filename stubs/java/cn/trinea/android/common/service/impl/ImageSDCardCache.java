// Stands in for cn.trinea.android.common.service.impl.ImageSDCardCache (Trinea android-common, not served by any
// registry): images kept as files in a cache folder; get() hands a cached file to the callback at once, or has
// the OnGetDataListener (getDefaultOnGetImageListener) produce it on the thread pool and reports the result on
// the main thread.
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.trinea.android.common.entity.CacheObject;
import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.FileNameRule;

public class ImageSDCardCache extends PreloadDataCache<String, String> {

    public interface OnImageSDCallbackListener {
        void onPreGet(String imageUrl, View view);

        void onGetNotInCache(String imageUrl, View view);

        void onGetSuccess(String imageUrl, String imagePath, View view, boolean isInCache);

        void onGetFailed(String imageUrl, String imagePath, View view, FailedReason failedReason);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Views waiting for an image that is being produced, per image URL. */
    private final Map<String, List<View>> pending = new HashMap<String, List<View>>();
    private OnImageSDCallbackListener onImageSDCallbackListener;
    private OnGetDataListener<String, String> onGetDataListener;
    private String cacheFolder;

    private final FileNameRule fileNameRule = new FileNameRule() {
        @Override
        public String getFileName(String imageUrl) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(imageUrl.getBytes("UTF-8"));
                StringBuilder name = new StringBuilder();
                for (byte b : digest) {
                    name.append(String.format("%02x", b & 0xff));
                }
                return name.append(".jpg").toString();
            } catch (Exception e) {
                return Integer.toHexString(imageUrl.hashCode()) + ".jpg";
            }
        }
    };

    public ImageSDCardCache(int maxSize, int threadPoolSize) {
        super(maxSize, threadPoolSize);
    }

    /** The loader that turns an image URL into a cached file; subclasses give their own. */
    public OnGetDataListener<String, String> getDefaultOnGetImageListener() {
        // This stub returns null, so every image that is not cached ends in onGetFailed with
        // ERROR_NO_DATA. In Trinea's class the default listener downloads the URL into the cache
        // folder.
        return null;
    }

    public FileNameRule getFileNameRule() {
        return fileNameRule;
    }

    public void setOnImageSDCallbackListener(OnImageSDCallbackListener onImageSDCallbackListener) {
        this.onImageSDCallbackListener = onImageSDCallbackListener;
    }

    /**
     * Remembers the context. No table of entries is kept under tag: the cache's entries are the files in the
     * cache folder, found again by their file names.
     */
    public void initData(Context context, String tag) {
        setContext(context);
    }

    public void setCacheFolder(String cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    /**
     * True (with onGetSuccess(.., true) already called) when the image is cached; otherwise starts loading it
     * and returns false (onGetSuccess(.., false) or onGetFailed follow on the main thread).
     */
    public boolean get(final String imageUrl, final View view) {
        if (onImageSDCallbackListener != null) {
            onImageSDCallbackListener.onPreGet(imageUrl, view);
        }
        String path = cachedPath(imageUrl);
        if (path != null) {
            if (onImageSDCallbackListener != null) {
                onImageSDCallbackListener.onGetSuccess(imageUrl, path, view, true);
            }
            return true;
        }
        if (onImageSDCallbackListener != null) {
            onImageSDCallbackListener.onGetNotInCache(imageUrl, view);
        }
        if (!canLoad()) {
            return false;
        }
        synchronized (pending) {
            List<View> views = pending.get(imageUrl);
            if (views != null) {
                views.add(view);
                return false;
            }
            views = new ArrayList<View>();
            views.add(view);
            pending.put(imageUrl, views);
        }
        if (onGetDataListener == null) {
            onGetDataListener = getDefaultOnGetImageListener();
        }
        final OnGetDataListener<String, String> loader = onGetDataListener;
        getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                CacheObject<String> result = null;
                Throwable error = null;
                try {
                    result = loader == null ? null : loader.onGetData(imageUrl);
                } catch (Throwable t) {
                    error = t;
                }
                final String imagePath = result == null ? null : result.getData();
                final boolean ok = imagePath != null && new File(imagePath).isFile();
                if (ok) {
                    put(imageUrl, result);
                }
                final FailedReason reason = ok ? null : new FailedReason(error == null
                        ? FailedReason.FailedType.ERROR_NO_DATA : FailedReason.FailedType.ERROR_EXCEPTION, error);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<View> views;
                        synchronized (pending) {
                            views = pending.remove(imageUrl);
                        }
                        if (onImageSDCallbackListener == null || views == null) {
                            return;
                        }
                        for (View v : views) {
                            if (ok) {
                                onImageSDCallbackListener.onGetSuccess(imageUrl, imagePath, v, false);
                            } else {
                                onImageSDCallbackListener.onGetFailed(imageUrl, imagePath, v, reason);
                            }
                        }
                    }
                });
            }
        });
        return false;
    }

    /** Path of the cached file for imageUrl, from the entries or from the cache folder; null when none. */
    private String cachedPath(String imageUrl) {
        CacheObject<String> obj = getFromCache(imageUrl);
        if (obj != null) {
            if (obj.getData() != null && new File(obj.getData()).isFile()) {
                return obj.getData();
            }
            remove(imageUrl);
        }
        if (cacheFolder != null) {
            File file = new File(cacheFolder, getFileNameRule().getFileName(imageUrl));
            if (file.isFile()) {
                put(imageUrl, new CacheObject<String>(file.getPath()));
                return file.getPath();
            }
        }
        return null;
    }

    /** An evicted image's file is deleted. */
    @Override
    protected void onRemoved(String key, CacheObject<String> value) {
        if (value.getData() != null) {
            new File(value.getData()).delete();
        }
    }
}
