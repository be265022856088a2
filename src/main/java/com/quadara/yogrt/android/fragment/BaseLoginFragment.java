/*
 * Runs the login and account-binding flows for the SDK's login screens. Subclasses call
 * startLogin, bindingYogrt, clickFacebook or bindingFaceBook. Each one shows loading, builds a
 * request from its arguments, SharedPref values or Facebook profile data, and runs a LoginRequest
 * or BindingAccountRequest with a callback. Every success callback ends in onLoginSuccess, which
 * either stays on screen for some "action" arguments, switches to UserInfoFragment, or finishes
 * the activity. Failures hide loading or post MSG_LOGIN_FAIL to mFBHandler, except that a failed
 * Facebook login whose response code is ACCOUNT_ALREADY_EXIST registers a Facebook user from the
 * cached profile instead. The host must be a Yogrt2Activity, whose CallbackManager receives the
 * forwarded activity results.
 */
package com.quadara.yogrt.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.BindingAccountRequest;
import com.quadara.yogrt.android.request.CheckSocialIdRequest;
import com.quadara.yogrt.android.request.LoginRequest;
import com.quadara.yogrt.android.request.RegisterUserRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.ShareTools;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.commons.constant.ExceptionStatus;
import com.quadara.yogrt.commons.constant.Gender;
import com.quadara.yogrt.commons.constant.UserType;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.facebook.CallbackManager;

public abstract class BaseLoginFragment extends Fragment {

    /**
     * Message codes dispatched by mFBHandler to the loading and error hooks. Two callbacks post
     * MSG_LOGIN_FAIL, and startLogin hands mFBHandler to its LoginRequest through setHandler.
     */
    public static final int MSG_SHOW_LOADING = 1007;
    public static final int MSG_HIDE_LOADING = 1008;
    public static final int MSG_ACCOUNT_WRONG = 1011;
    public static final int MSG_PASSWORD_WRONG = 1012;
    public static final int MSG_LOGIN_FAIL = 1013;
    /**
     * Set in onAttach and cleared in onDetach. It guards the SharedPref write of the Facebook name
     * so that write is skipped while detached.
     */
    private Activity mActivity;
    /**
     * The mFB fields keep the last Facebook profile whose id was non-empty.
     * socialIdRequestCallback reads them later to build the registration request, so they must be
     * filled before that callback fails.
     */
    private String mFBEmail = null;
    private String mFBBirthday = null;
    private String mFBGender = null;
    private String mFBToken = null;
    private String mFBName = null;
    private String mFBId = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are created once per fragment instance. The register fallback still null-checks
        // mRegisterUserRequest before using it.
        mCheckSocialIdRequest = new CheckSocialIdRequest();
        mRegisterUserRequest = new RegisterUserRequest();
    }

    /**
     * Attached to the RegisterUserRequest in the Facebook fallback. On failure it only hides
     * loading: there is no toast and no MSG_LOGIN_FAIL.
     */
    private BaseRequest.Callback loginFBCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            onLoginSuccess();
        }

        @Override
        public void onFail(int errorCode) {
            hideLoading();
        }
    };
    private BaseRequest.Callback loginYogrtCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            onLoginSuccess();
        }

        @Override
        public void onFail(int errorCode) {
            // The generic login_failed toast appears only when generalErrorCodeAndToast returns
            // false for this code.
            if (!YogrtEventCode.generalErrorCodeAndToast(getActivity(), errorCode)) {
                Tools.showToast(getActivity(), R.string.login_failed);
            }
            hideLoading();
            // loginFail then runs later from the handler's message queue, not inside this
            // callback.
            mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
        }
    };

    /**
     * Shared by bindingYogrt and bindingFaceBook and created lazily by whichever runs first.
     */
    protected BindingAccountRequest mBindingAccountRequest;
    protected BaseRequest.Callback bindFacebookCallBack = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            onLoginSuccess();
        }

        @Override
        public void onFail(int errorCode) {
            if (!YogrtEventCode.generalErrorCodeAndToast(getActivity(), errorCode)) {
                Tools.showToast(getActivity(), R.string.login_failed);
            }
            hideLoading();
            mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Codes
     * not listed in the switch are ignored.
     */
    public Handler mFBHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    showLoading();
                    break;
                case MSG_HIDE_LOADING:
                    hideLoading();
                    break;
                case MSG_ACCOUNT_WRONG:
                    accountWrong();
                    break;
                case MSG_PASSWORD_WRONG:
                    passwordWrong();
                    break;
                case MSG_LOGIN_FAIL:
                    loginFail();
                    break;
            }

        }
    };

    /**
     * Does nothing while detached. With action "pay" or "recharge" it returns and leaves the
     * activity open. With "user_info" it shows UserInfoFragment, so arguments {action:
     * "user_info"} lead to replaceFragment and the activity stays. Any other action, or no
     * arguments, finishes the activity.
     */
    protected void onLoginSuccess() {
        if (getActivity() != null) {
            if (getArguments() != null) {
                String action = getArguments().getString("action");
                if ("pay".equals(action)) {
                    return;
                }
                if ("user_info".equals(action)) {
                    FragmentSwitcher.replaceFragment(getActivity(), UserInfoFragment.class, null);
                    if (!TextUtils.isEmpty(YogrtSdk2.getInstance().getAccessToken().getUid())) {
                    }
                    return;
                }
                if ("recharge".equals(action)) {
                    return;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("token", YogrtSdk2.getInstance().getAccessToken());

            if (!TextUtils.isEmpty(YogrtSdk2.getInstance().getUserId())) {

            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Binds an email or mobile account to the guest identity stored under "gust_uid" and
     * "gust_token". The outcome goes to loginYogrtCallback.
     */
    protected void bindingYogrt(boolean isEmail, String email, String pwd, String mobileNumber, String countryCode) {
        showLoading();
        BindingAccountRequest.Request request = new BindingAccountRequest.Request();
        YogrtSdk2.getInstance().getAccessToken();
        request.type = LoginRequest.SdkLoginType.YOGRT;
        // A mobile binding sends the number, the country code and UserType.MOBILE and leaves email
        // unset; an email binding does the reverse.
        if (!isEmail) {
            request.mobileNumber = mobileNumber;
            request.countryCode = countryCode;
            request.userType = UserType.MOBILE;
        } else {
            request.email = email;
            request.userType = UserType.EMAIL;
        }
        // getContext() must be non-null here, so the fragment has to be attached when this is
        // called.
        String uid = SharedPref.read("gust_uid", getContext().getApplicationContext());
        String sdkToken = SharedPref.read("gust_token", getContext().getApplicationContext());
        request.password = pwd;
        request.token = sdkToken;
        request.id = uid;
        if (mBindingAccountRequest == null) {
            mBindingAccountRequest = new BindingAccountRequest();
        }

        mBindingAccountRequest.setRequest(request);
        mBindingAccountRequest.register(loginYogrtCallback);
        mBindingAccountRequest.run();

    }

    /**
     * Binds a Facebook account to the guest uid. Facebook's profile arrives asynchronously in
     * onGetInfo, and the bind result goes to bindFacebookCallBack.
     */
    public void bindingFaceBook() {
        if (mBindingAccountRequest == null) {
            mBindingAccountRequest = new BindingAccountRequest();
            mBindingAccountRequest.register(bindFacebookCallBack);
        }
        ShareTools.loginFacebook(getActivity(), getManager(), new ShareTools.OnGetFbInfo() {
            @Override
            public void onGetInfo(String id, String birthday, String email, String gender, String name, String token) {

                showLoading();
                Log.i("ShareTools", "get info");
                // An empty id counts as a failed Facebook login, and only the loading indicator is
                // cleared.
                if (!TextUtils.isEmpty(id)) {
                    mFBId = id;
                    mFBEmail = email;
                    mFBGender = gender;
                    mFBToken = token;
                    mFBName = name;
                    mFBBirthday = birthday;
                    if (mActivity != null) {
                        SharedPref.write(SharedPref.YOGRT_FBUSERNAME, name, mActivity);
                    }
                    Log.i("LoginFlow", "bind name : " + mFBName);
                    // This uses the same "gust_uid" key as bindingYogrt, so both flows bind to the
                    // same guest account.
                    String oldUsr = SharedPref.read("gust_uid", getContext().getApplicationContext());
                    mBindingAccountRequest.register(bindFacebookCallBack);
                    BindingAccountRequest.Request request = new BindingAccountRequest.Request();
                    request.socialToken = token;
                    request.socialUid = id;
                    request.id = oldUsr;
                    request.type = LoginRequest.SdkLoginType.FACEBOOK;
                    mBindingAccountRequest.setRequest(request);
                    mBindingAccountRequest.run();

                } else {
                    hideLoading();
                }
            }

            // onLogin shows loading before the profile arrives; onGetInfo shows it again once the
            // profile is in.
            @Override
            public void onLogin() {
                showLoading();
            }
        });
    }

    protected abstract void showLoading();

    protected abstract void hideLoading();

    protected void accountWrong() {
    }

    protected void passwordWrong() {
    }

    protected void loginFail() {

    }

    protected CallbackManager manager;
    private CheckSocialIdRequest mCheckSocialIdRequest;
    private RegisterUserRequest mRegisterUserRequest;
    private LoginRequest mLoginRequest;

    /**
     * Logs in with Facebook. The request carries the stored Facebook uid and token, the stored
     * "uid" goes to setRequest as a separate argument, and socialIdRequestCallback handles the
     * outcome.
     */
    public void clickFacebook() {
        ShareTools.loginFacebook(getActivity(), getManager(), new ShareTools.OnGetFbInfo() {
            @Override
            public void onGetInfo(String id, String birthday, String email, String gender, String name, String token) {

                showLoading();
                Log.i("ShareTools", "get info");
                if (!TextUtils.isEmpty(id)) {
                    mFBId = id;
                    mFBEmail = email;
                    mFBGender = gender;
                    mFBToken = token;
                    mFBName = name;
                    mFBBirthday = birthday;
                    if (mActivity != null) {
                        SharedPref.write(SharedPref.YOGRT_FBUSERNAME, name, mActivity);
                    }
                    String oldUsr = SharedPref.read("faceboo_uid", getContext().getApplicationContext());
                    String sdkToken = SharedPref.read("facebook_token", getContext().getApplicationContext());
                    String uid = SharedPref.read("uid", getContext().getApplicationContext());
                    Log.i("LoginFlow", "name : " + mFBName);
                    if (mLoginRequest == null) {
                        mLoginRequest = new LoginRequest();
                    }
                    // Failure is handled in socialIdRequestCallback, which may fall back to
                    // registering a new Facebook user.
                    mLoginRequest.register(socialIdRequestCallback);
                    LoginRequest.Request request = new LoginRequest.Request();
                    request.socialToken = token;
                    request.socialUid = id;
                    request.id = oldUsr;
                    request.token = sdkToken;
                    request.type = LoginRequest.SdkLoginType.FACEBOOK;
                    request.socialType = 0;
                    mLoginRequest.setRequest(request, uid);
                    mLoginRequest.run();
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onLogin() {
                showLoading();
            }
        });
    }

    /**
     * On success it finishes the login like the other callbacks. On failure it inspects
     * mLoginRequest's last response to decide between registering and giving up.
     */
    BaseRequest.Callback socialIdRequestCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            Log.i("LoginFlow", "socialIdRequestCallback onSuccess");
            onLoginSuccess();
        }

        @Override
        public void onFail(int errorCode) {
            // Without a response there is no code to compare, so loading is hidden and nothing
            // else happens.
            if (mLoginRequest == null || mLoginRequest.getResponse() == null) {
                hideLoading();
                return;
            }
            DataResponse<LoginRequest.Response> resp = (DataResponse<LoginRequest.Response>) mLoginRequest.getResponse();
            Log.i("LoginFlow", "user found = " + ExceptionStatus.USER_NOT_FOUND.getCode());
            // an existing account for this Facebook id: register it as a Facebook user
            if (resp != null && resp.getCode() == YogrtEventCode.ACCOUNT_ALREADY_EXIST.getCode()) {
                RegisterUserRequest.Request request = new RegisterUserRequest.Request();
                request.setUserType(UserType.FACEBOOK);
                request.setSocialUid(mFBId);
                request.setSocialToken(mFBToken);
                request.setName(mFBName);
                // Converts the Facebook gender string with Gender.toGender before sending it.
                request.setGender(Gender.toGender(mFBGender));
                request.setEmail(mFBEmail);
                request.setBirthDate(mFBBirthday);
                // The image URL is built from the cached Facebook id.
                request.setUrlImage("https://graph.facebook.com/" + mFBId + "/picture?type=large");
                // An existing request has loginFBCallback removed and then added again below.
                if (mRegisterUserRequest != null) {
                    mRegisterUserRequest.unregister(loginFBCallback);
                } else {
                    mRegisterUserRequest = new RegisterUserRequest();
                }
                mRegisterUserRequest.setRequest(request);
                mRegisterUserRequest.register(loginFBCallback);
                mRegisterUserRequest.run();

            } else {
                hideLoading();
            }
        }
    };

    /**
     * The manager is cached after the first call. The cast throws ClassCastException if the host
     * activity is not a Yogrt2Activity, and the lookup fails while detached.
     */
    protected CallbackManager getManager() {
        if (manager == null) {
            manager = ((Yogrt2Activity) getActivity()).getCallbackManager();
        }
        return manager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after getManager has run, which happens in clickFacebook or
        // bindingFaceBook; without this forwarding the Facebook login cannot return its result.
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs in to a Yogrt email or mobile account using the stored "yogrt_uid" and "yogrt_token".
     * The stored "uid" is passed separately to setRequest, and the outcome goes to
     * loginYogrtCallback.
     */
    protected void startLogin(boolean isEmail, String email, String pwd, String mobileNumber, String countryCode) {
        showLoading();
        LoginRequest.Request request = new LoginRequest.Request();
        request.type = LoginRequest.SdkLoginType.YOGRT;
        if (!isEmail) {
            request.mobileNumber = mobileNumber;
            request.countryCode = countryCode;
            request.userType = UserType.MOBILE;
        } else {
            request.email = email;
            request.userType = UserType.EMAIL;
        }
        request.password = pwd;
        String uid = SharedPref.read("yogrt_uid", getContext().getApplicationContext());
        String sdkToken = SharedPref.read("yogrt_token", getContext().getApplicationContext());
        String oldUid = SharedPref.read("uid", getContext().getApplicationContext());

        request.id = uid;
        request.token = sdkToken;
        // The handler is attached only when this method is the one that creates mLoginRequest.
        if (mLoginRequest == null) {
            mLoginRequest = new LoginRequest();
            mLoginRequest.setHandler(mFBHandler);
        }
        mLoginRequest.setRequest(request, oldUid);
        mLoginRequest.register(loginYogrtCallback);
        mLoginRequest.run();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public abstract void FragmentFinish();
}
