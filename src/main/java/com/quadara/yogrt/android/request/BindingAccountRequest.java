/*
 * Sends an account-binding call whose body has the shape of a login request and maps the reply
 * onto BaseRequest callbacks. Code 0 gives success, and any other server code gives failure with
 * that code. A missing reply, code -1 or a transport error gives failure with the code field,
 * which is -1 after run.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class BindingAccountRequest extends BaseRequest {

    public static class Request extends LoginRequest.Request {
    }

    public static class Response {

    }

    private Request mRequest;

    /**
     * This must be set before run, since doRequest sends it as the request body.
     */
    public void setRequest(Request request) {
        mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.bindingAccount(mRequest, new retrofit.Callback<DataResponse<Response>>() {

            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response rawResponse) {
                mResponse = response;
                if (mResponse == null || mResponse.getCode() == -1) {
                    BindingAccountRequest.this.failure(code);
                } else {
                    // code is stored before the callbacks so that failure reports the server's own
                    // code.
                    code = mResponse.getCode();
                    if (code == 0) {
                        BindingAccountRequest.this.success();
                    } else {
                        BindingAccountRequest.this.failure(code);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                BindingAccountRequest.this.failure(code);
                mResponse = null;
            }
        });
    }
}
