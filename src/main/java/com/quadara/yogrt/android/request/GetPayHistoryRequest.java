/*
 * Fetches a user's payment history by passing a token and a transaction id to the shared service.
 * The whole wrapped reply is kept in the inherited response field, and the outcome is reported
 * through the base class's success or failure hooks. setRequest must run before the request does,
 * because doRequest hands mRequest straight to the service.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;

import java.util.List;

import retrofit.RetrofitError;

public class GetPayHistoryRequest extends BaseRequest {
    private Request mRequest;
    public static class Response {
        public static class History {
            public String _id;
            public String name;
            public int price;
            public String status;
            public String type;
            public long cts;
        }
        public List<History> list;
    }

    public static class Request {
        public String token;
        public String transaction_id;
    }

    public void setRequest(Request request){
        mRequest = request;
    }


    @Override
    protected void doRequest() {
        mService.getPayHistory(mRequest, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(DataResponse<Response> responseDataResponse, retrofit.client.Response response) {
                // The reply is stored before it is checked, so callers can read it even when the
                // check leads to failure.
                mResponse = responseDataResponse;
                if(response(responseDataResponse)){
                    GetPayHistoryRequest.this.success();
                }else{
                    GetPayHistoryRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport error reports the current inherited code and leaves mResponse as it
                // was.
                GetPayHistoryRequest.this.failure(code);
            }
        });
    }
}
