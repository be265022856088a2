/*
 * Shows a form for signing in with a guest account and password, and sends those values in a
 * guest-type login request. onCreateView attaches a text watcher to each field, and both watchers
 * call verifyLoginBtn after every edit. The login button is enabled only while the trimmed
 * password has at least PWD_MIN characters and the trimmed account has more than 10. A click on
 * the enabled button shows the loading view and calls doLogin, which builds the request and
 * registers mLoginCallback. The callback hides the loading view, then either opens
 * UserInfoFragment and finishes the activity or shows an error toast; onDestroy unregisters it
 * from the request.
 */
package com.quadara.yogrt.android.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.LoginRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;

/**
 * this is guest login Fragment
 */
public class GuestAccountLoginFragment extends Fragment implements View.OnClickListener {

    private CustomEditText mEditAccount;
    private CustomEditText mEditPassword;
    private CustomButton2View mBtnLogin;
    /**
     * Minimum trimmed password length that verifyLoginBtn requires before it enables the login
     * button.
     */
    private int PWD_MIN = 6;
    private boolean isPhoneWrong;
    private boolean isPasswordWrong;
    private boolean isLoading;
    private View mLoadView;
    private String mPsw;
    private String mAccount;
    private LoginRequest mLoginRequest;
    /**
     * One callback instance is used for every doLogin call because the request object is reused,
     * and onDestroy unregisters this same instance.
     */
    private BaseRequest.Callback mLoginCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            hideLoading();
            FragmentSwitcher.replaceFragment(getActivity(), UserInfoFragment.class, null);
            // The replacement is requested first, and finish is skipped when the fragment no
            // longer has an activity.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onFail(int code) {


            if (getActivity() != null) {
                // The shared handler reports whether it dealt with the code, and only when it
                // returns false is the generic login-failed toast shown; loading is hidden in
                // every case, even when the fragment is detached.
                if (!YogrtEventCode.generalErrorCodeAndToast(getActivity(), code)) {
                    Tools.showToast(getActivity(), R.string.login_failed);
                }
            }
            hideLoading();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest_login, container, false);
        // Minimum width is the display width less one margin on each side, so a 1080 px display
        // with a 16 px margin gives 1048 px.
        view.setMinimumWidth(Tools.getDisplaySize(getContext()).x - getResources().getDimensionPixelSize(R.dimen.margin) * 2);
        mBtnLogin = (CustomButton2View) view.findViewById(R.id.btn_login);
        mEditAccount = (CustomEditText) view.findViewById(R.id.edit_phone);
        mEditPassword = (CustomEditText) view.findViewById(R.id.edit_password);
        mEditAccount.setHint(getResources().getString(R.string.account));
        // Plain text with the password variation, so the typed characters are masked.
        mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLoadView = view.findViewById(R.id.login_loading);

        mBtnLogin.setOnClickListener(this);

        StateListDrawable loginStateList = new StateListDrawable();

        Drawable nextNormalDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary, R.dimen.padding_25dp);
        Drawable nextClickDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary_dark, R.dimen.padding_25dp);
        Drawable nextEnableDrawable = DrawableColorUtil.getInstance(getContext()).getHollowRoundColorDrawable(R.color.text_grep_cool, R.dimen.padding_1dp, R.dimen.padding_25dp, 0);

        // StateListDrawable uses the first state set that matches, so the disabled hollow look
        // comes first, pressed second, and the empty set last as the fallback that matches any
        // state; moving the empty set earlier would hide the other two.
        loginStateList.addState(new int[]{-android.R.attr.state_enabled}, nextEnableDrawable);
        loginStateList.addState(new int[]{android.R.attr.state_pressed}, nextClickDrawable);
        loginStateList.addState(new int[]{}, nextNormalDrawable);
        view.findViewById(R.id.image_back).setOnClickListener(this);

        // setBackground exists from API 16, and older devices use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtnLogin.setBackground(loginStateList);
        } else {
            mBtnLogin.setBackgroundDrawable(loginStateList);
        }

        // The button starts disabled with grey text, and verifyLoginBtn enables it once both
        // fields are long enough.
        mBtnLogin.setEnabled(false);
        mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
        mEditAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // If the field was flagged wrong, the first edit restores the normal text colour
                // before the button state is rechecked.
                if (isPhoneWrong) {
                    isPhoneWrong = false;
                    mEditAccount.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }

                verifyLoginBtn();
            }
        });
        mEditPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isPasswordWrong) {
                    isPasswordWrong = false;
                    mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }

                verifyLoginBtn();

            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (v.getId() == R.id.btn_login) {
            String acc = mEditAccount.getText().toString();
            String psw = mEditPassword.getText().toString();

            // This check uses the raw text, while doLogin sends trimmed values; in practice the
            // button is only enabled after verifyLoginBtn has checked the trimmed lengths.
            if (!TextUtils.isEmpty(acc) && !TextUtils.isEmpty(psw)) {
                showLoading();
                doLogin();
            }
        }
    }


    private void  doLogin() {

        // The trimmed values are kept in fields and sent as the request's id and password, with
        // the guest login type.
        mPsw = mEditPassword.getText().toString().trim();
        mAccount = mEditAccount.getText().toString().trim();

        // The request is created on the first attempt and reused for later ones.
        if (mLoginRequest == null) {
            mLoginRequest = new LoginRequest();
        }

        String guestId =  SharedPref.read("gust_uid",getContext().getApplicationContext());
        String token  = SharedPref.read("gust_token",getContext().getApplicationContext());

        LoginRequest.Request request = new LoginRequest.Request();
        request.type = LoginRequest.SdkLoginType.GUEST;
        request.id = mAccount;
        request.password = mPsw;
        request.token = "";
        // The second argument is null here, whereas HomeFragment passes the stored uid.
        mLoginRequest.setRequest(request,null);
        mLoginRequest.register(mLoginCallback);
        mLoginRequest.run();
    }

    @Override
    public void onDestroy() {
        // Detaches mLoginCallback from the reused request, if one was ever created, before the
        // fragment is destroyed.
        if (mLoginRequest != null) {
            mLoginRequest.unregister(mLoginCallback);
        }
        super.onDestroy();
    }

    protected void hideLoading() {
        mLoadView.setVisibility(View.GONE);
    }

    protected void showLoading() {
        mLoadView.setVisibility(View.VISIBLE);
    }

    private void verifyLoginBtn() {
        String pwd = mEditPassword.getText().toString().trim();
        String acc = mEditAccount.getText().toString().trim();

        // For example, password "abc123" (6 characters) with account "12345678901" (11) enables
        // the button with white text. A 10-character account keeps it disabled with grey text, and
        // so does " abc12 ", which trims to 5.
        if (pwd.length() >= PWD_MIN && acc.length() > 10) {
            mBtnLogin.setEnabled(true);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        } else {
            mBtnLogin.setEnabled(false);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
        }
        // An empty password field always gets the normal text colour back.
        if(pwd.length() == 0){
            mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
        }
    }
}
