package com.dordero.core.http;

/**
 * The envelope of the SDK API. It is the same JSON envelope (result_code, result_data, result_mag;
 * success = code 1) as the app's, so it is that class, with the constructor the upload tasks use to
 * make a result that carries only a local code.
 */
public class Result<T> extends com.ixsatro.gameshow.http.rs.Result<T> {

    public Result() {
    }

    /**
     * Only the code is set; data and message stay null, and any code but 1 is not success.
     */
    public Result(int code) {
        setResult_code(code);
    }
}
