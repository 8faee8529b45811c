// Stands in for cn.trinea.android.common.entity.FailedReason (Trinea android-common, not served by any registry):
// why loading an image failed, handed to OnImageSDCallbackListener.onGetFailed.
package cn.trinea.android.common.entity;

public class FailedReason {

    public enum FailedType {
        /** the loader returned no data */
        ERROR_NO_DATA,
        /** the loader threw */
        ERROR_EXCEPTION
    }

    private final FailedType failedType;

    public FailedReason(FailedType failedType, Throwable throwable) {
        this.failedType = failedType;
    }
}
