/*
 * Turns a Volley string reply or error into a typed Result and hands it to one callback, so
 * callers get a single path for both success and failure. Failures become a fresh instance of the
 * given class with only its code set. The code is 9999 when the body is empty or cannot be parsed,
 * the HTTP status when Volley has one, and 99999 otherwise.
 */
package com.ixsatro.gameshow.http;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.http.rs.Result;
import com.ixsatro.gameshow.tools.HttpUtils;

class ResponseListener<T, V extends Result<T>> implements
        Response.Listener<String>,
        Response.ErrorListener {
    private static final String TAG = ResponseListener.class.getSimpleName();

    private Class<V> clazz;
    private ResultCallback<V> callback;

    public ResponseListener(Class<V> clazz, ResultCallback<V> callback) {
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        V result = null;
        try {
            if (TextUtils.isEmpty(response)) {
                throw new Exception("response is null");
            }
            result = (V) HttpUtils.fromResponse(response, clazz);
        } catch (Exception e) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(e));
            try {
                // If this reflective construction also fails, result stays null and the callback
                // is still called, with null.
                result = clazz.newInstance();
                result.setResult_code(9999);
            } catch (InstantiationException e1) {
                LogUtils.w(TAG, LogUtils.getStackTraceString(e1));
            } catch (IllegalAccessException e1) {
                LogUtils.w(TAG, LogUtils.getStackTraceString(e1));
            }
        }
        // A null callback is allowed; the result is then dropped.
        if (null != callback) {
            callback.onCallback(result);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        V result = null;
        try {
            result = clazz.newInstance();
            // networkResponse is absent when no HTTP reply arrived, for instance on a timeout or a
            // lost connection.
            if (null !=error.networkResponse) {
                result.setResult_code(error.networkResponse.statusCode);
            }else {
                result.setResult_code(99999);
            }
        } catch (InstantiationException e) {
            LogUtils.w(TAG, LogUtils.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            LogUtils.w(TAG, LogUtils.getStackTraceString(e));
        }
        if (null != callback) {
            callback.onCallback(result);
        }
    }

}
