// Stands in for com.qiniu.rs.CallRet of the old Qiniu Android upload SDK (6.x, not served by any registry): the
// outcome of one upload request (HTTP status, request id, body or exception). A JSON body is parsed by unmarshal().
package com.qiniu.rs;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRet {

    protected int statusCode;
    protected String reqId;
    protected String response;
    protected Exception exception;

    public CallRet(CallRet ret) {
        this(ret.statusCode, ret.reqId, ret.response);
        if (ret.exception != null) {
            this.exception = ret.exception;
        }
    }

    public CallRet(int statusCode, String reqId, String response) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.response = response;
        if (response != null && response.trim().startsWith("{")) {
            try {
                unmarshal(new JSONObject(response));
            } catch (JSONException e) {
                this.exception = e;
            }
        }
    }

    public CallRet(int statusCode, String reqId, Exception e) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.exception = e;
    }

    /** Reads the fields of a JSON body; subclasses read theirs. */
    protected void unmarshal(JSONObject json) throws JSONException {
    }

    public boolean isOk() {
        return statusCode / 100 == 2 && exception == null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "status " + statusCode + ", reqId " + reqId + ", "
                + (exception != null ? exception.toString() : response);
    }
}
