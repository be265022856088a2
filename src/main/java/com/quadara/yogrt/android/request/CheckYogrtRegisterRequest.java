/*
 * Polls a registration check until the server returns data, then installs a YOGRT-typed token and
 * reports success. setRequest sets index to 5. Each reply without data schedules doRequest again
 * after 3 seconds and decrements index, and an empty reply at index 0 fails. That allows up to six
 * calls over about 15 seconds. Transport errors fail immediately, without a retry.
 */
package com.quadara.yogrt.android.request;

import android.os.Handler;
import android.os.Looper;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.commons.constant.UserType;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class CheckYogrtRegisterRequest extends BaseRequest {

    public static class Request {
        public String uid;
        public String id;
        public String requestId;
    }

    public static class Response {
        public String id;
        public String name;
        public String avatar;
        public String token;
    }

    private Request request;

    /**
     * The number of retries left.
     */
    private int index = 5;

    private UserType userType;
    public void setRequest(Request request, UserType userType) {
        this.request = request;
        this.userType = userType;
        // Resetting index gives a reused instance the full five retries again.
        index = 5;
    }

    @Override
    protected void doRequest() {
        mService.checkYogrtRegister(request, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response rawResponse) {

                mResponse = response;
                // Trace: empty replies come back at index 5, 4, 3, 2 and 1 and each schedules a
                // retry. The sixth empty reply sees index 0 and reports failure.
                if (!dataResponse(response)) {
                    if (index > 0) {
                        if (mHandler == null) {
                            mHandler = new Handler(Looper.getMainLooper());
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This calls doRequest directly rather than run, so code is not
                                // reset and the countdown continues.
                                doRequest();
                            }
                        }, 3000);
                        index--;
                    } else {
                        CheckYogrtRegisterRequest.this.failure(code);
                    }
                } else {
                    Response r = response.getData();

                    AccessToken accessToken = new AccessToken();
                    accessToken.setName(r.name);
                    accessToken.setToken(r.token);
                    accessToken.setUid(r.id);
                    accessToken.setProfileUrl(r.avatar);
                    accessToken.setType(LoginRequest.SdkLoginType.YOGRT.name());
                    // A null userType leaves the token's user type unset.
                    if (userType != null) {
                        accessToken.setUserType(userType.name());
                    }
                    YogrtSdk2.getInstance().setToken(accessToken);
                    CheckYogrtRegisterRequest.this.success();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mResponse = null;
                CheckYogrtRegisterRequest.this.failure(code);
            }
        });
    }
}
