// Stands in for com.qiniu.auth.Authorizer of the old Qiniu Android upload SDK (6.x, not served by any registry):
// holds the upload token sent as "Authorization: UpToken <token>".
package com.qiniu.auth;

public class Authorizer {

    private String uploadToken;

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getUploadToken() {
        return uploadToken;
    }
}
