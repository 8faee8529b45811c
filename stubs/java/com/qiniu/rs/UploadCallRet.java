// Stands in for com.qiniu.rs.UploadCallRet of the old Qiniu Android upload SDK (6.x, not served by any registry):
// the type of the outcome CallBack.onSuccess is handed (the app reads the mkfile reply from its own CallRet).
package com.qiniu.rs;

public class UploadCallRet extends CallRet {

    public UploadCallRet(CallRet ret) {
        super(ret);
    }
}
