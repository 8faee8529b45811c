// Stands in for cn.trinea.android.common.entity.CacheObject (Trinea android-common, not served by any registry):
// one cached value with the time it was last used.
package cn.trinea.android.common.entity;

public class CacheObject<V> {

    private final V data;
    private long lastUsedTime;

    public CacheObject(V data) {
        this.data = data;
        this.lastUsedTime = System.currentTimeMillis();
    }

    public V getData() {
        return data;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }
}
