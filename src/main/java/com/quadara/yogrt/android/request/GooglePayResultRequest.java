/*
 * Reports a completed store purchase (order id, signature and purchase info) to the server and
 * retries when the outcome is uncertain. Code 0 is success and code 30 is a final failure. Any
 * other code, a null reply, or a transport error schedules doRequest again one second later on the
 * inherited handler while attempts remain, and fails with the last code once they run out.
 */
package com.quadara.yogrt.android.request;

import android.os.Handler;
import android.os.Looper;

import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class GooglePayResultRequest extends BaseRequest {
	
	public static class Request {
		public String orderId;
		public String signature;
		public String purchaseInfo;
	}
	
	public static class Response {
		
	}
	
	private Request request;
	private String uid;
	/**
	 * The check index-- tests the old value, so 5 allows five retries, six calls in all, before
	 * the sixth uncertain outcome fails.
	 */
	private int index = 5;
	private Handler handler = new Handler(Looper.getMainLooper());
	public void setRequest(Request request, String uid) {
		this.request = request;
		this.uid = uid;
	}
	
	@Override
	protected void doRequest() {
		mService.googlePayResult(request, new retrofit.Callback<DataResponse<Response>>() {
			@Override
			public void success(DataResponse<Response> response, retrofit.client.Response rawResponse) {
				mResponse = response;
				if (mResponse != null) {
					// Copied into the inherited code so that a failure after retries run out
					// reports the server's last code.
					code = mResponse.getCode();
					if (mResponse.getCode() == 0) {
						GooglePayResultRequest.this.success();
					} else if(mResponse.getCode() == 30){
						GooglePayResultRequest.this.failure(code);
					} else {
						// retry after a delay while attempts remain
						if(index-- > 0) {
		    				mHandler.postDelayed(new Runnable() {
		    					@Override
		    					public void run() {
		    						doRequest();
		    					}
		    				}, 1000);
		    			}else {
		    				GooglePayResultRequest.this.failure(code);
		    			}
					}
				} else {
					if(index-- > 0) {
						mHandler.postDelayed(new Runnable() {
	    					@Override
	    					public void run() {
	    						doRequest();
	    					}
	    				}, 1000);
	    			}else {
	    				GooglePayResultRequest.this.failure(code);
	    			}
				}
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				// A transport error is recorded as INTERNAL_SERVER_ERROR (1000), and that is what
				// gets reported if retries run out on one.
				code = YogrtEventCode.INTERNAL_SERVER_ERROR.getCode();
				if(index-- > 0) {
    				mHandler.postDelayed(new Runnable() {
    					@Override
    					public void run() {
    						doRequest();
    					}
    				}, 1000);
    			}else {
    				GooglePayResultRequest.this.failure(code);
    			}
			}
		});
	}
}
