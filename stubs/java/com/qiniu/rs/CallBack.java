// Stands in for com.qiniu.rs.CallBack of the old Qiniu Android upload SDK (6.x, not served by any registry): the
// callbacks of an upload (progress, block done, success, failure).
package com.qiniu.rs;

import com.qiniu.resumableio.SliceUploadTask;

public abstract class CallBack {

    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);

    /** A block has been uploaded whole. */
    public void onBlockSuccess(SliceUploadTask.Block blk) {
    }
}
