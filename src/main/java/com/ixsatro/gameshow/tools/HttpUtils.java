package com.ixsatro.gameshow.tools;

import com.google.gson.Gson;
import com.ixsatro.gameshow.http.rs.Result;

/**
 * Turns the body of an API answer into its Result class. Unlike
 * com.dordero.core.utils.HttpUtils.fromResponse, which answers a parse failure with code 0, this one
 * lets the Gson exception through: ResponseListener turns it into code 9999.
 */
public class HttpUtils {

    /**
     * Gson is thread-safe, so one shared instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static <V extends Result> V fromResponse(String json, Class<V> clazz) {
        // An empty or null body gives null, not an exception.
        return GSON.fromJson(json, clazz);
    }
}
