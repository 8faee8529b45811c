// Stands in for com.qiniu.rs.ChunkUploadCallRet of the old Qiniu Android upload SDK (6.x, not served by any
// registry): the outcome of a mkblk/bput request, with the JSON fields ctx, checksum, crc32, offset and host.
package com.qiniu.rs;

import org.json.JSONException;
import org.json.JSONObject;

public class ChunkUploadCallRet extends CallRet {

    private String ctx;
    private String checksum;
    private long crc32;
    private long offset;
    private String host;

    public ChunkUploadCallRet(CallRet ret) {
        super(ret);
    }

    public ChunkUploadCallRet(int statusCode, String reqId, String response) {
        super(statusCode, reqId, response);
    }

    public ChunkUploadCallRet(int statusCode, Exception e) {
        super(statusCode, "", e);
    }

    @Override
    protected void unmarshal(JSONObject json) throws JSONException {
        ctx = json.optString("ctx", null);
        checksum = json.optString("checksum", null);
        crc32 = json.optLong("crc32", 0);
        offset = json.optLong("offset", 0);
        host = json.optString("host", null);
    }

    public String getCtx() {
        return ctx;
    }

    public long getCrc32() {
        return crc32;
    }

    public long getOffset() {
        return offset;
    }

    public String getHost() {
        return host;
    }
}
