/*
 * Asks the server about a Facebook id. When the reply has data, it builds an AccessToken typed
 * FACEBOOK from the returned profile, installs it as the SDK token, then reports success. A reply
 * without data, or a transport error, reports failure with the code field, because the server code
 * is never read.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.SocialLogin;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CheckSocialIdRequest extends BaseRequest {
    private SocialLogin.Request request;

    public void setRequest(SocialLogin.Request request) {
        this.request = request;
    }

    @Override
    protected void doRequest() {
        mService.checkSocialId(request, new retrofit.Callback<DataResponse<SocialLogin.Response>>() {
            @Override
            public void success(DataResponse<SocialLogin.Response> socialLoginResponse, Response response) {
                mResponse = socialLoginResponse;
                // The reply itself is read directly, so only its data field is checked for null.
                SocialLogin.Response data = socialLoginResponse.getData();

                if (data != null) {
                    AccessToken accessToken = new AccessToken();
                    accessToken.setBirthday(data.getBirthDate());
                    // Gender is converted with toString, so the returned profile needs a gender
                    // for the token to be built.
                    accessToken.setGender(data.getGender().toString());
                    accessToken.setName(data.getName());
                    accessToken.setToken(data.getToken());
                    accessToken.setUid(data.getUid());
                    accessToken.setProfileUrl(data.getImgUrl());
                    accessToken.setType(LoginRequest.SdkLoginType.FACEBOOK.name());
                    // The token is installed before success is posted, so the callback sees the
                    // new SDK token.
                    YogrtSdk2.getInstance().setToken(accessToken);
                    CheckSocialIdRequest.this.success();
                } else {
                    CheckSocialIdRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mResponse = null;
                CheckSocialIdRequest.this.failure(code);
            }
        });
    }
}
