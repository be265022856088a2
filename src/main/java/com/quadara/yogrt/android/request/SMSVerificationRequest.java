/*
 * Submits a phone number with its country code, the code the user received, and a reference code
 * for the server to verify. The reply is stored and success is reported only when the base
 * response check passes. A transport error clears mResponse and reports the current inherited
 * code.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SMSVerificationRequest extends BaseRequest {

	public static class Request {
		public String countryCode;
		public String phoneNumber;
		public String verificationCode;
        /**
         * Sent along with the entered code so the server can match it.
         */
        public String referenceCode;
	}
	
	private Request mRequest;
	
	public void setRequest(Request request) {
		mRequest = request;
	}
	
	@Override
	protected void doRequest() {
		mService.verifySMS(mRequest, new retrofit.Callback<DataResponse<PhoneVerification.ValidateResponse>>() {
			
			@Override
			public void success(DataResponse<PhoneVerification.ValidateResponse> responseDataResponse, Response response) {
				mResponse = responseDataResponse;
				if (response(responseDataResponse)) {
					SMSVerificationRequest.this.success();
				} else {
					SMSVerificationRequest.this.failure(code);
				}
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				mResponse = null;
				SMSVerificationRequest.this.failure(code);
			}
		});
	}

}
