/*
 * Creates a product order for the given uid. When the reply has data, it posts success and then
 * passes the reply code and the new order id to the SDK's change notifier. Any other outcome
 * reports failure and clears mResponse, so getResponse returns null afterwards.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class CreateOrderRequest extends BaseRequest {

    public static class Request {
        public String orgineId;
        public String id;

    }

    public static class Response {
        public String id;
    }

    private Request mRequest;
    private String uid;

    public void setRequest(Request request, String uid) {
        mRequest = request;
        this.uid = uid;
    }

    @Override
    protected void doRequest() {
        mService.createProductOder(uid, mRequest, new retrofit.Callback<DataResponse<Response>>() {

            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response rawResponse) {
                mResponse = response;
                // success only posts the callback, while notifyCreateOrder is called directly
                // here.
                if (dataResponse(response)) {
                    Response r = response.getData();
                    CreateOrderRequest.this.success();
                    YogrtSdk2.getInstance().getChangeNotify().notifyCreateOrder(response.getCode(), r.id);
                } else {
                    // The server code is used when a reply exists. A null reply falls back to the
                    // code field, which is -1 after run.
                    CreateOrderRequest.this.failure(response == null ? code : response.getCode());
                    mResponse = null;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                CreateOrderRequest.this.failure(code);
                mResponse = null;
            }
        });
    }
}
