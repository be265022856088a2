/*
 * Fetches the application config, which needs no request fields. A reply that passes the data
 * check is cached as JSON under the "applicationConfig" preference key and pushed to the SDK
 * change notifier, and then success is signalled. A failed check or a transport error reports the
 * current code and clears mResponse.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.JSONUtils;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.entity.ApplicationConfig;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetSdkConfigRequest extends BaseRequest {

	public static class Request {
		
	}
	private Request mRequest;
	
	public void setRequest(Request request) {
		mRequest = request;
	}
	
	@Override
	protected void doRequest() {
		// The service call takes only the callback, so nothing from mRequest is sent.
		mService.getSdkConfig(new retrofit.Callback<DataResponse<ApplicationConfig>>() {
			
			@Override
			public void success(DataResponse<ApplicationConfig> responseDataResponse, Response response) {

                mResponse = responseDataResponse;
				if(dataResponse(responseDataResponse)) {
					ApplicationConfig config = responseDataResponse.getData();
					String json = JSONUtils.toJson(config);
					// The cache is written before notifyConfig and success run, so it already
					// holds the new config when either of them fires.
					SharedPref.write("applicationConfig", json, mContext);
					YogrtSdk2.getInstance().getChangeNotify().notifyConfig(config);
					GetSdkConfigRequest.this.success();
				}else {
					GetSdkConfigRequest.this.failure(code);
					mResponse = null;
				}
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				GetSdkConfigRequest.this.failure(code);
				mResponse = null;
			}
		});
	}

}
