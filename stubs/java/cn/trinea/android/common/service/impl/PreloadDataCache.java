// Stands in for cn.trinea.android.common.service.impl.PreloadDataCache (Trinea android-common, not served by any
// registry): a bounded key/value cache whose values are produced by an OnGetDataListener on a thread pool.
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.trinea.android.common.entity.CacheObject;
import cn.trinea.android.common.service.CacheFullRemoveType;

public class PreloadDataCache<K, V> {

    public interface OnGetDataListener<K, V> extends Serializable {
        /** Produces the value for key (called on a pool thread); null when there is none. */
        CacheObject<V> onGetData(K key);
    }

    private final int maxSize;
    private final Map<K, CacheObject<V>> cache = new HashMap<K, CacheObject<V>>();
    private final ExecutorService threadPool;
    private CacheFullRemoveType<V> cacheFullRemoveType = new RemoveTypeLastUsedTimeFirst<V>();
    private Context context;
    private boolean checkNetwork = true;

    public PreloadDataCache(int maxSize, int threadPoolSize) {
        this.maxSize = maxSize;
        this.threadPool = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void setCacheFullRemoveType(CacheFullRemoveType<V> cacheFullRemoveType) {
        this.cacheFullRemoveType = cacheFullRemoveType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** When true, values are only loaded while a network connection is up. */
    public void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    protected boolean canLoad() {
        if (!checkNetwork || context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected ExecutorService getThreadPool() {
        return threadPool;
    }

    /** The cached entry for key (marked as used now), or null. */
    protected synchronized CacheObject<V> getFromCache(K key) {
        CacheObject<V> obj = cache.get(key);
        if (obj != null) {
            obj.setLastUsedTime(System.currentTimeMillis());
        }
        return obj;
    }

    /** Stores value; a full cache first removes entries in the order of its CacheFullRemoveType. */
    protected synchronized void put(K key, CacheObject<V> value) {
        if (!cache.containsKey(key) && cache.size() >= maxSize && maxSize > 0) {
            List<Map.Entry<K, CacheObject<V>>> entries = new ArrayList<Map.Entry<K, CacheObject<V>>>(cache.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<K, CacheObject<V>>>() {
                @Override
                public int compare(Map.Entry<K, CacheObject<V>> a, Map.Entry<K, CacheObject<V>> b) {
                    return cacheFullRemoveType.compare(a.getValue(), b.getValue());
                }
            });
            for (int i = 0; i <= cache.size() - maxSize && i < entries.size(); i++) {
                Map.Entry<K, CacheObject<V>> removed = entries.get(i);
                cache.remove(removed.getKey());
                onRemoved(removed.getKey(), removed.getValue());
            }
        }
        cache.put(key, value);
    }

    protected synchronized void remove(K key) {
        cache.remove(key);
    }

    /** Called after an entry was evicted from a full cache. */
    protected void onRemoved(K key, CacheObject<V> value) {
    }
}
