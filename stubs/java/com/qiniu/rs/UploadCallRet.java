// Stands in for com.qiniu.rs.UploadCallRet of the old Qiniu Android upload SDK (6.x, not served by any registry):
// the outcome of a finished upload, with the JSON fields hash and key.
package com.qiniu.rs;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCallRet extends CallRet {

    private String hash;
    private String key;

    public UploadCallRet(CallRet ret) {
        super(ret);
    }

    @Override
    protected void unmarshal(JSONObject json) throws JSONException {
        hash = json.optString("hash", null);
        key = json.optString("key", null);
    }

    public String getHash() {
        return hash;
    }

    public String getKey() {
        return key;
    }
}
