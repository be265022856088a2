/*
 * Builds the main login-choice screen with five buttons: account login, phone registration,
 * Facebook, quick guest login and guest-account login. Account login, phone registration and
 * guest-account login push another fragment through FragmentSwitcher.addFragment, forwarding this
 * fragment's arguments so the "binding_account" flag travels with them. That flag hides the
 * guest-account button and sends Facebook clicks to bindingFaceBook instead of clickFacebook.
 * Quick guest login runs a LoginRequest here, using the guest id, token and uid stored in
 * SharedPref. The loading view stays visible until mLoginCallback reports success or failure.
 */
package com.quadara.yogrt.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.LoginRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;

public final class HomeFragment extends BaseLoginFragment implements View.OnClickListener {

    private CustomButton2View mBtnGoLogin;
    private CustomButton2View mBtnPhoneRegist;
    private CustomButton2View mBtnPay;
    private CustomButton2View mBtnFacebook;
    private CustomButton2View mBtnGuestAccount;
    private View mLoadView;
    private LoginRequest mLoginRequest;
    /**
     * On success, the inherited onLoginSuccess runs before loading is hidden. On failure, the
     * generic login-failed toast appears only if the shared handler returns false, and loading is
     * hidden whether or not the fragment is attached.
     */
    private BaseRequest.Callback mLoginCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            onLoginSuccess();
            hideLoading();
        }

        @Override
        public void onFail(int errorCode) {
            if (getActivity() != null) {
                if (!YogrtEventCode.generalErrorCodeAndToast(getActivity(), errorCode)) {
                    Tools.showToast(getActivity(), R.string.login_failed);
                }
            }
            hideLoading();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mBtnGoLogin = (CustomButton2View) view.findViewById(R.id.btn_go_login);
        mBtnFacebook = (CustomButton2View) view.findViewById(R.id.btn_facebook_login);
        mBtnPhoneRegist = (CustomButton2View) view.findViewById(R.id.btn_phone_regist);
        // Despite its field name, this holds the quick guest login button (id btn_phone_guest),
        // whose click branch runs the guest LoginRequest.
        mBtnPay = (CustomButton2View) view.findViewById(R.id.btn_phone_guest);
        mBtnGuestAccount = (CustomButton2View) view.findViewById(R.id.btn_guest_account);
        mLoadView = view.findViewById(R.id.login_loading);
        // Each button gets its own clickable background built from two drawables; payDraw and
        // payDraw2 are built identically but separately, so two buttons never share one drawable's
        // state.
        Drawable phoneRegistDraw = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawableOffset(R.color.white, R.dimen.padding_1dp, 0),
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawableOffset(R.color.grey_d7, R.dimen.padding_1dp, 0));

        Drawable facebookDraw = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawable(R.color.facebook_blue),
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawable(R.color.facebook_blue_50));

        Drawable goLoginDraw = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawable(R.color.blue),
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawable(R.color.blue_dark));

        Drawable payDraw = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawable(R.color.just_play_yellow),
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawable(R.color.grey_89));

        Drawable payDraw2 = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawable(R.color.just_play_yellow),
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawable(R.color.grey_89));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtnPhoneRegist.setBackground(phoneRegistDraw);
            mBtnFacebook.setBackground(facebookDraw);
            mBtnGoLogin.setBackground(goLoginDraw);
            mBtnPay.setBackground(payDraw);
            mBtnGuestAccount.setBackground(payDraw2);
        } else {
            mBtnPhoneRegist.setBackgroundDrawable(phoneRegistDraw);
            mBtnFacebook.setBackgroundDrawable(facebookDraw);
            mBtnGoLogin.setBackgroundDrawable(goLoginDraw);
            mBtnPay.setBackgroundDrawable(payDraw);
            mBtnGuestAccount.setBackgroundDrawable(payDraw2);
        }

        mBtnGoLogin.setOnClickListener(this);
        mBtnPhoneRegist.setOnClickListener(this);
        mBtnFacebook.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
        // A listener makes the loading overlay clickable, so taps on it are consumed while it is
        // visible, and onClick has no branch for its id, so those taps do nothing.
        mLoadView.setOnClickListener(this);
        mBtnGuestAccount.setOnClickListener(this);
        // The flag is false when there are no arguments or the key is absent; when it is true, the
        // guest-account button is removed from the layout.
        boolean isbinding = false;
        if (getArguments() != null) {
            isbinding = getArguments().getBoolean("binding_account");
        }

        if (isbinding) {
            mBtnGuestAccount.setVisibility(View.GONE);
        }

        // When a guest token is already active, the quick guest button is made INVISIBLE, which
        // keeps its layout space; a missing token or any other type shows it.
        AccessToken token = YogrtSdk2.getInstance().getAccessToken();
        if (token != null && "GUEST".equals(token.getType())) {
            mBtnPay.setVisibility(View.INVISIBLE);
        } else {
            mBtnPay.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // The flag is re-read from the arguments on each click, so it always matches the value
        // onCreateView used.
        boolean isbinding = false;
        if (getArguments() != null) {
            isbinding = getArguments().getBoolean("binding_account");
        }

        if (v.getId() == R.id.btn_go_login) {

            // The same arguments object is forwarded, so binding_account reaches the next screen.
            FragmentSwitcher.addFragment(getActivity(), LoginFragment.class, this, getArguments());
        } else if (v.getId() == R.id.btn_phone_regist) {

            FragmentSwitcher.addFragment(getActivity(), RegisterPhoneFragment.class, this, getArguments());
        } else if (v.getId() == R.id.btn_facebook_login) {
            if (isbinding) {
                bindingFaceBook();
            } else {
                clickFacebook();
            }
        } else if (v.getId() == R.id.btn_phone_guest) {
            // Loading is shown before the request starts, and mLoginCallback hides it again.
            showLoading();
            // The request is created on first use and reused on later clicks, and the callback is
            // registered on each click.
            if (mLoginRequest == null) {
                mLoginRequest = new LoginRequest();
            }
            // The stored guest id and token become the credentials, and the stored uid goes to
            // setRequest as its second argument.
            String guestId = SharedPref.read("gust_uid", getContext().getApplicationContext());
            String token = SharedPref.read("gust_token", getContext().getApplicationContext());
            String oldId = SharedPref.read("uid", getContext().getApplicationContext());

            LoginRequest.Request request = new LoginRequest.Request();
            request.type = LoginRequest.SdkLoginType.GUEST;
            request.id = guestId;
            request.token = token;
            mLoginRequest.setRequest(request, oldId);
            mLoginRequest.register(mLoginCallback);
            mLoginRequest.run();
        } else if (v.getId() == R.id.btn_guest_account) {
            FragmentSwitcher.addFragment(getActivity(), GuestAccountLoginFragment.class, this, getArguments());
        }
    }

    @Override
    protected void hideLoading() {
        mLoadView.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        mLoadView.setVisibility(View.VISIBLE);
    }


    @Override
    public void FragmentFinish() {

    }

    public interface OnHomeFragmentListener {
        void onStartHomeScreen();

        void onStopHomeScreen();
    }

    @Override
    public void onDestroy() {
        // The callback is unregistered only if a quick guest login was ever started, since the
        // request is created on first use.
        super.onDestroy();
        if (mLoginRequest != null) {
            mLoginRequest.unregister(mLoginCallback);
        }
    }
}
