/*
 * Loads the product list for a country. When a reply passes the base data check and holds at least
 * one product, the list is cached as JSON under the "applicationProducts" preference key and
 * pushed to the SDK change notifier, and then success is signalled. A null or empty list, a failed
 * check, or a transport error ends in failure, and the last two also clear mResponse.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.JSONUtils;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import java.util.List;

import retrofit.RetrofitError;

public class GetProductListRequest extends BaseRequest {
	private Request mRequest;
	
	public static class Request {
		 public String country;
	}
	
	public static class Response {
		public List<ProductInfo> list;
	}
	
	public void setRequest(Request request) {
		mRequest = request;
	}
	
	@Override
	protected void doRequest() {
		mService.getProductList(mRequest, new retrofit.Callback<DataResponse<Response>>() {
			@Override
			public void failure(RetrofitError error) {
				GetProductListRequest.this.failure(code);
				mResponse = null;
			}
			
			@Override
			public void success(DataResponse<Response> response, retrofit.client.Response rawResponse) {
				mResponse = response;
				if(dataResponse(response)) {
					List<ProductInfo> productList = response.getData().list;
					// A reply that passes the check but has no products counts as failure, though
					// here mResponse keeps that reply.
					if(productList != null && productList.size()>0){
						String json = JSONUtils.toJson(productList);
						SharedPref.write("applicationProducts", json, mContext);
						YogrtSdk2.getInstance().getChangeNotify().notifyProducts(productList);
						GetProductListRequest.this.success();
					}else{
						GetProductListRequest.this.failure(code);
					}
				}else {
					GetProductListRequest.this.failure(code);
					mResponse = null;
				}
			}
		});
	}

}
