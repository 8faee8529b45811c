// Stands in for com.qiniu.utils.Util of the old Qiniu Android upload SDK (6.x, not served by any registry): the
// request/response helpers of the upload (POST with the SDK's user agent, reading a response into a CallRet,
// URL-safe Base64, and whether a failure calls for the other upload host).
package com.qiniu.utils;

import android.util.Base64;

import com.qiniu.rs.CallRet;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class Util {

    private Util() {
    }

    public static HttpPost newPost(String url) {
        HttpPost post = new HttpPost(url);
        post.setHeader("User-Agent", "QiniuAndroid/6.x");
        return post;
    }

    /** Status, X-Reqid header and body (UTF-8) of response; a failure to read it gives status 0. */
    public static CallRet handleResult(HttpResponse response) {
        int statusCode = 0;
        String reqId = null;
        try {
            statusCode = response.getStatusLine().getStatusCode();
            Header header = response.getFirstHeader("X-Reqid");
            reqId = header == null ? null : header.getValue();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            return new CallRet(statusCode, reqId, body);
        } catch (Exception e) {
            return new CallRet(0, reqId, e);
        }
    }

    public static String urlsafeBase64(String data) {
        try {
            return Base64.encodeToString(data.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the request failed because the host could not be reached. */
    public static boolean needChangeUpAdress(CallRet ret) {
        Exception e = ret.getException();
        return e instanceof UnknownHostException || e instanceof NoRouteToHostException
                || e instanceof PortUnreachableException || e instanceof ConnectException
                || e instanceof UnknownServiceException || e instanceof InterruptedIOException;
    }
}
