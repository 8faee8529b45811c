package com.ixsatro.gameshow.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixsatro.gameshow.http.rs.Result;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A form POST of the app's API. The params go in an application/x-www-form-urlencoded body (no body
 * when params is null); the body of the answer is read as text (UTF-8 unless the response names
 * another charset) and handed to the ResponseListener, which also gets every error.
 */
class GameShowRequest<T, V extends Result<T>> extends com.android.volley.Request<String> {

    private final Map<String, String> mParams;
    private final ResponseListener<T, V> mListener;

    public GameShowRequest(Context context, String url, Map<String, String> params, ResponseListener<T, V> listener) {
        super(Method.POST, url, listener);
        mParams = params;
        mListener = listener;
        // Every call is a POST whose answer depends on its body, never a cacheable page of the URL.
        setShouldCache(false);
    }

    /**
     * Params holding null (login puts the unset openid, type... of a password login) are left out,
     * because a form field cannot carry null.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (mParams == null) {
            return null;
        }
        // Filtered into a new map, so the caller's map stays as given.
        Map<String, String> params = new HashMap<String, String>();
        Iterator<Map.Entry<String, String>> it = mParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // parseCharset falls back to UTF-8 only when the response names no charset. A charset
            // name the platform does not know lands in the catch, which decodes with the default
            // charset.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        // Cache headers are still parsed into the entry, but setShouldCache(false) keeps it out of
        // the cache.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Runs on the queue's delivery thread, by default the main thread.
        mListener.onResponse(response);
    }
}
