// Stand-in for Google Play in-app billing (the IabResult of Google's IabHelper sample code, which talks to
// the Play Store's billing service): the outcome of one billing operation.
package com.quadara.yogrt.android.utils.inapp;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + mMessage;
    }
}
