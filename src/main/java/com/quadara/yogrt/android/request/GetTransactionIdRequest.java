/*
 * Asks the server for a transaction id for a given token, product type and price. The returned
 * string is kept so callers can read it through getTransactionId after success. When the check
 * fails, the server's own code is reported if a reply arrived, and the inherited code if it did
 * not.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetTransactionIdRequest extends BaseRequest {
	
	public static class Request {
		public String token;
		public String type;
		public int	price;
	}

	private Request mRequest;
	private String mTransactionId;
	
	public void setRequst(Request requst) {
		mRequest = requst;
	}
	
	@Override
	protected void doRequest() {
		mService.getTransactionId(mRequest, new retrofit.Callback<DataResponse<String>>() {
			
			@Override
			public void success(DataResponse<String> responseDataResponse, Response response) {
                // Only the data string is kept here; the reply itself is not stored in mResponse.
                if(response(responseDataResponse)){
                    mTransactionId = responseDataResponse.getData();
                    GetTransactionIdRequest.this.success();
                }else {
                    // For example, a reply with code 1001 fails with 1001, and a null reply fails
                    // with the inherited code.
                    GetTransactionIdRequest.this.failure(responseDataResponse == null ? code : responseDataResponse.getCode());
                }
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				GetTransactionIdRequest.this.failure(code);
			}
		});
	}
	
	/**
	 * Stays null until a successful reply arrives.
	 */
	public String getTransactionId() {
		return mTransactionId;
	}
}
