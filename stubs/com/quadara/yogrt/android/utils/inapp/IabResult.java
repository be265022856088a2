// Stand-in for Google Play in-app billing: how one of IabHelper's operations ended.
package com.quadara.yogrt.android.utils.inapp;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return mMessage + " (" + mResponse + ")";
    }
}
