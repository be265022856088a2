/*
 * Sends a registration form to the server through the service's registerUser call and turns the
 * answer into the SDK's state. setRequest must run before doRequest, because the callback reads
 * both the stored form and its userType. On a successful answer that carries account data, the
 * callback builds an AccessToken, stores it in the YogrtSdk2 singleton and announces a login
 * before reporting success. Any other answer, and any transport error, ends in failure with the
 * current code.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.commons.constant.Gender;
import com.quadara.yogrt.commons.constant.UserType;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class RegisterUserRequest extends BaseRequest {

    /**
     * The form sent as the JSON body. Gson serializes the private fields directly, so fields that
     * have only a setter are still sent.
     */
    public static class Request {
        private String requestId;
        private UserType userType;
        private String countryCode;
        private String mobileNumber;
        private String email;
        private String password;
        private String name;
        private Gender gender;
        private String birthDate;
        private String urlImage;
        private String socialUid;
        private String socialToken;

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public UserType getUserType() {
            return userType;
        }

        public void setUserType(UserType userType) {
            this.userType = userType;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGender(Gender gender) {
            this.gender = gender;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public void setUrlImage(String urlImage) {
            this.urlImage = urlImage;
        }

        public void setSocialUid(String socialUid) {
            this.socialUid = socialUid;
        }

        public void setSocialToken(String socialToken) {
            this.socialToken = socialToken;
        }
    }

    /**
     * Filled by Gson from the data part of the answer; stays null when the server sends no
     * account.
     */
    public static class Response {
        public String id;
        public String name;
        public String avatar;
        public String token;
    }

    private Request request;
    private String authUid;

    public void setRequest(Request request) {
        // Passes null as authUid, so the request is sent without an auth uid of its own.
        setRequest(request, null);
    }

    public void setRequest(Request request, String authUid) {
        this.request = request;
        this.authUid = authUid;
    }

    @Override
    protected void doRequest() {
        mService.registerUser(authUid, request, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response rawResponse) {
                // Stored before the branch, so the raw answer is kept on both the success and the
                // failure path.
                mResponse = response;
                if (response(response)) {
                    Response r = response.getData();
                    // the server answers with the account when it is made at once (a Facebook register)
                    if (r != null) {
                        AccessToken accessToken = new AccessToken();
                        accessToken.setName(r.name);
                        accessToken.setToken(r.token);
                        accessToken.setUid(r.id);
                        accessToken.setProfileUrl(r.avatar);
                        // FACEBOOK only when the form's userType is FACEBOOK; any other value,
                        // including null, gives YOGRT.
                        if (request.userType == UserType.FACEBOOK) {
                            accessToken.setType(LoginRequest.SdkLoginType.FACEBOOK.name());
                        } else {
                            accessToken.setType(LoginRequest.SdkLoginType.YOGRT.name());
                        }
                        // The guard stops name() from being called on a null userType; in that
                        // case the token's userType is left unset.
                        if (request.userType != null) {
                            accessToken.setUserType(request.userType.name());
                        }
                        // The token is stored in the singleton before the login notification is
                        // sent with the answer's code.
                        YogrtSdk2.getInstance().setToken(accessToken);
                        YogrtSdk2.getInstance().getChangeNotify().notifyLogin(response.getCode(), accessToken);
                    }
                    // Reached whether or not the answer carried account data.
                    RegisterUserRequest.this.success();
                } else {
                    if (response != null) {
                        // When there is no answer object, code keeps whatever value it already
                        // had.
                        code = response.getCode();
                    }
                    RegisterUserRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport or conversion error clears the kept answer and reports code
                // unchanged, since this path does not set it.
                mResponse = null;
                RegisterUserRequest.this.failure(code);
            }
        });
    }
}
