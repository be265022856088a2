/*
 * Turns a StatusResponse into a pass/fail flag, where code 0 means success, and returns one
 * generic error text for any code.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;

import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.commons.http.entity.StatusResponse;

public class ResponseUtils {

    protected Context mApplicationContext;

    public ResponseUtils(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * A null response gives false, code 0 gives true, and any other code gives false through
     * responseCode(int, boolean).
     */
    public boolean responseCode(StatusResponse response) {

        if (response != null) {
            int code = response.getCode();
            if (code != 0) {
                return responseCode(code, true);
            }
        } else {
            return false;
        }

        return true;
    }

    public boolean responseCode(int code, boolean needToast) {
        if (code == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the same something_wrong string whatever the code is.
     */
    public static String mappingCode(Context context, int code) {
        return context.getString(R.string.something_wrong);
    }
}
