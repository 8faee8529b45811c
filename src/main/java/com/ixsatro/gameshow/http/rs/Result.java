/*
 * Common envelope for server replies: a numeric code, a typed payload and a message text, plus
 * checks for success, network failure and empty data. Success means code 1, and 99999 marks a
 * failure with no HTTP reply, as ResponseListener sets it.
 */
package com.ixsatro.gameshow.http.rs;

import android.content.Context;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCode;

import java.util.ArrayList;
import java.util.List;

public class Result<T> {

    private int result_code;
    private T result_data;
    private String result_mag;



    /**
     * Null data counts as empty. A List counts as empty when it holds no items, and a ResultList
     * counts as empty when its item list is null or has no items. Any other non-null payload is
     * never empty. Being final, this rule cannot be changed by subclasses.
     */
    public final boolean isEmpty() {
        T data = getResult_data();

        if (data != null) {
            if (data instanceof List) {
                List list = (List) data;
                return list.size() == 0;
            } else if (data instanceof ResultList<?>) {
                ResultList<?> rsl = (ResultList<?>) data;
                ArrayList<?> list = rsl.getResult();
                return list == null || list.size() == 0;
            }
            return false;
        }

        return true;
    }

    public boolean isSuccess() {
        return this.result_code == ResultCode.SUCCESS;
    }

    public boolean isNetworkErr() {
        return this.result_code == ResultCode.UNKNOWN;
    }

    /**
     * Returns null for a null context. Otherwise it returns the code_<code> string, e.g. code_404,
     * or the code_500 text when no such resource exists.
     */
    public String getMsg(Context context) {
        String msg = null;
        if (null != context) {
            int id = context.getResources().getIdentifier("code_" + result_code, "string", context.getPackageName());
            if (id > 0) {
                msg = String.format(context.getResources().getString(id));
            } else {
                msg = context.getString(R.string.code_500);
            }
        }

        return msg;
    }

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public T getResult_data() {
        return result_data;
    }

    public void setResult_data(T result_data) {
        this.result_data = result_data;
    }

    public String getResult_mag() {
        return result_mag;
    }

    public void setResult_mag(String result_mag) {
        this.result_mag = result_mag;
    }


    @Override
    public String toString() {
        return "Result [result_code=" + result_code + ", result_data="
                + result_data + ", result_mag=" + result_mag + "]";
    }



}
