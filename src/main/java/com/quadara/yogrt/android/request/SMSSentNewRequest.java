/*
 * Asks the server to send an SMS verification code using the given generate request. The reply is
 * stored, and success is reported only when the base responseNToast check passes. A transport
 * error clears mResponse and reports the current inherited code.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SMSSentNewRequest extends BaseRequest {

    private PhoneVerification.GenerateRequest mRequest;

    public void setRequest(PhoneVerification.GenerateRequest request) {

        mRequest = request;

    }

    @Override
    protected void doRequest() {
        mService.sendSMSVerification(mRequest, new retrofit.Callback<DataResponse<PhoneVerification.GenerateResponse>>() {

            @Override
            public void success(DataResponse<PhoneVerification.GenerateResponse> responseDataResponse, Response response) {
                mResponse = responseDataResponse;
                // This request uses responseNToast, while the verify request uses the plain
                // response check.
                if (responseNToast(responseDataResponse)) {
                    SMSSentNewRequest.this.success();
                } else {
                    SMSSentNewRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mResponse = null;
                SMSSentNewRequest.this.failure(code);
            }
        });
    }

}
