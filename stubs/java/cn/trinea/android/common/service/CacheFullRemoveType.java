// Stands in for cn.trinea.android.common.service.CacheFullRemoveType (Trinea android-common, not served by any
// registry): the order in which a full cache evicts its entries.
package cn.trinea.android.common.service;

import cn.trinea.android.common.entity.CacheObject;

public interface CacheFullRemoveType<V> {

    /** Negative when obj1 should be removed before obj2. */
    int compare(CacheObject<V> obj1, CacheObject<V> obj2);
}
