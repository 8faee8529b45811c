// Stands in for cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst (Trinea android-common, not
// served by any registry): a full cache evicts the least recently used entry first.
package cn.trinea.android.common.service.impl;

import cn.trinea.android.common.entity.CacheObject;
import cn.trinea.android.common.service.CacheFullRemoveType;

public class RemoveTypeLastUsedTimeFirst<T> implements CacheFullRemoveType<T> {

    @Override
    public int compare(CacheObject<T> obj1, CacheObject<T> obj2) {
        return Long.compare(obj1.getLastUsedTime(), obj2.getLastUsedTime());
    }
}
