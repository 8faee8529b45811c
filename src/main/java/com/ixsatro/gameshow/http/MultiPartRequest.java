package com.ixsatro.gameshow.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.ixsatro.gameshow.http.rs.Result;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The multipart/form-data variant of GameShowRequest: the form params as text parts plus the files
 * added with addFile. MultiPartStack sends its entity; it needs a queue built on that stack.
 */
class MultiPartRequest<T, V extends Result<T>> extends GameShowRequest<T, V> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final ContentType TEXT_UTF_8 = ContentType.create("text/plain", UTF_8);
    /** An upload takes longer than a form post, and is not sent twice. */
    private static final int UPLOAD_TIMEOUT_MS = 60 * 1000;

    private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

    public MultiPartRequest(Context context, String url, Map<String, String> params, ResponseListener<T, V> listener) {
        super(context, url, params, listener);
        // One attempt of up to 60 s.
        setRetryPolicy(new DefaultRetryPolicy(UPLOAD_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void addFile(String paramName, File file) {
        // Files are sent in the order added; a second file under the same param name replaces the
        // first.
        mFiles.put(paramName, file);
    }

    /**
     * Builds the body: one text part per param (nulls left out as in the form post), then one file
     * part per added file, each under its param name with the file's own name.
     */
    public HttpEntity getEntity() throws AuthFailureError {
        // Part headers such as file names are written in UTF-8; with no boundary given, the entity
        // makes one.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF_8);
        Map<String, String> params = getParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            entity.addPart(entry.getKey(), new StringBody(entry.getValue(), TEXT_UTF_8));
        }
        // File parts always follow all text parts in the body.
        for (Map.Entry<String, File> entry : mFiles.entrySet()) {
            // A FileBody without a content type is sent as application/octet-stream.
            entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
        }
        return entity;
    }
}
