/*
 * Collects a phone number for registration, checks it against the selected country's pattern and
 * requests an SMS code before moving on to RegisterSecurityFragment. initView wires the views and
 * a text watcher that enables the next button only while the field is non-empty. onCreateView then
 * builds one SMS request and its payload and registers smsSentCallback on it. Tapping next
 * validates the number, shows the loading view and runs checkAccount; smsSentCallback then either
 * opens the code-entry screen or flags the number. Tapping the country code opens
 * RegisterCountryFragment, and its pick comes back through setCountryCode.
 */
package com.quadara.yogrt.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quadara.yogrt.android.entity.Country;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.SMSSentNewRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.CountryManager;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;
import com.quadara.yogrt.android.widget.CustomTextView;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegisterPhoneFragment extends Fragment implements View.OnClickListener {

    private CustomButton2View mBtnNext;
    private String mCountryCode;
    private CustomTextView mTxtCountry;
    private CustomEditText mEditPhone;


    private onRegisterCallback mCallback;
    /**
     * The number last accepted by isValid; it is forwarded as "phone_number" when the SMS request
     * succeeds.
     */
    private String mCountryPhone;
    private SMSSentNewRequest mSMSSentReq;
    private DataResponse<PhoneVerification.GenerateResponse> mSMSSentResponse;
    private PhoneVerification.GenerateRequest mSMSSentData;
    private View mWaitView;

    /**
     * Set when the number is shown in red, for a bad format or an account that already exists, so
     * the next edit restores the black text color.
     */
    private boolean isWrong;
    
    private BaseRequest.Callback smsSentCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            // A null activity means the fragment was detached before the response arrived, and the
            // result is dropped.
            Activity activity = getActivity();
            if (activity != null) {
                hideLoading();
                // The generic response is cast to the generate-response type. The reference code
                // it carries is passed on as "bundle_security_code", together with the number and
                // the country code.
                mSMSSentResponse = (DataResponse<PhoneVerification.GenerateResponse>) mSMSSentReq.getResponse();

                Bundle arg = new Bundle();
                arg.putString("phone_number", mCountryPhone);
                arg.putString("country_code", mCountryCode);
                arg.putString("bundle_security_code", mSMSSentResponse.getData().getReferenceCode());
                FragmentSwitcher.addFragment((FragmentActivity) activity, RegisterSecurityFragment.class, RegisterPhoneFragment.this, arg);
            }
        }

        @Override
        public void onFail(int code) {
            hideLoading();
            Activity activity = getActivity();
            if (activity != null) {
                // A missing response object, or any code other than ACCOUNT_ALREADY_EXIST, gets a
                // generic message; the account-exists case also turns the number red and sets
                // isWrong.
                if (mSMSSentReq.getResponse() == null) {
                    Toast.makeText(activity, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                } else if (mSMSSentReq.getResponse().getCode() == YogrtEventCode.ACCOUNT_ALREADY_EXIST.getCode()) {
                    isWrong = true;
                    Toast.makeText(activity, R.string.phone_already_used, Toast.LENGTH_SHORT).show();
                    mEditPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    Toast.makeText(activity, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void hideLoading() {
        mBtnNext.setVisibility(View.VISIBLE);
        mWaitView.setVisibility(View.GONE);
    }

    private void showLoading() {
        // INVISIBLE keeps the button's layout space while the wait view shows; hideLoading
        // reverses both changes.
        mBtnNext.setVisibility(View.INVISIBLE);
        mWaitView.setVisibility(View.VISIBLE);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        view.setMinimumWidth(Tools.getDisplaySize(getContext()).x - getResources().getDimensionPixelSize(R.dimen.margin) * 2);

        initView(view);

        mSMSSentReq = new SMSSentNewRequest();
        mSMSSentData = new PhoneVerification.GenerateRequest();
        mSMSSentReq.setRequest(mSMSSentData);
        mSMSSentReq.register(smsSentCallback);
        // This is set after initView and is not written to mTxtCountry; the label changes only
        // through setCountryCode.
        mCountryCode = getString(R.string.default_country_code);
        return view;
    }

    /**
     * Called from the country picker's callback. It relabels the country view and clears the
     * number, because a number that fits one country's pattern may not fit another's; clearing
     * also disables next through the text watcher.
     */
    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
        mTxtCountry.setText(mCountryCode);
        mEditPhone.setText("");
    }

    private void initView(View view) {
        mTxtCountry = (CustomTextView) view.findViewById(R.id.txt_country_code);
        mBtnNext = (CustomButton2View) view.findViewById(R.id.btn_next);
        mEditPhone = (CustomEditText) view.findViewById(R.id.edit_phone);
        mWaitView = view.findViewById(R.id.register_check_loading);
        Drawable nextNormalDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary, R.dimen.padding_26dp);
        Drawable nextClickDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary_dark, R.dimen.padding_26dp);
        Drawable nextEnableDrawable = DrawableColorUtil.getInstance(getContext()).getHollowRoundColorDrawable(R.color.grey_d7, R.dimen.padding_1dp, R.dimen.padding_26dp, 0);

        // StateListDrawable uses the first state set that matches. Disabled therefore comes first,
        // so a disabled button never shows the pressed look, and the empty set comes last as the
        // default.
        StateListDrawable nextStateListDrawable = new StateListDrawable();
        nextStateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, nextEnableDrawable );
        nextStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, nextClickDrawable);
        nextStateListDrawable.addState(new int[]{}, nextNormalDrawable);


        // setBackground exists only from Jelly Bean on; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtnNext.setBackground(nextStateListDrawable);
            mWaitView.setBackground(nextNormalDrawable);
        } else {
            mBtnNext.setBackgroundDrawable(nextStateListDrawable);
            mWaitView.setBackgroundDrawable(nextNormalDrawable);
        }

        mTxtCountry.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);
        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the red error color set by isValid or onFail.
                if (isWrong) {
                    isWrong = false;
                    mEditPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                }
                boolean isEnable = mBtnNext.isEnabled();
                int length = s.length();
                // The button changes only on transitions. Typing the first character (length 0 to
                // 1) enables it with white text, and deleting the last one (1 to 0) disables it
                // with grey text; other edits leave it alone.
                if (isEnable == false && length > 0) {
                    mBtnNext.setEnabled(true);
                    mBtnNext.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else if (isEnable == true && length == 0) {
                    mBtnNext.setEnabled(false);
                    mBtnNext.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_d7));

                }
            }
        });
        mBtnNext.setOnClickListener(this);

    }

    /**
     * Looks up mCountryCode in the country list and tests acc against that country's phone
     * pattern. find() accepts a match anywhere in acc, not only across the whole string, and the
     * result is false if no country has that code. With showToast set, a failure turns the field
     * red and sets isWrong.
     */
    public boolean isValid(String acc, boolean showToast) {
        boolean isValid = false;
        
        List<Country> temp = CountryManager.getCountryList(getContext());

        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getCountryCode().equals(mCountryCode)) {
                Pattern pattern = Pattern.compile(temp.get(i).getCountryPhoneMatch());

                Matcher matcher = pattern.matcher(acc);
                if (matcher.find()) {
                    mCountryPhone = acc;
                    isValid = true;
                }
                // Stops at the first country with that code, whether or not the pattern matched.
                break;
            }
        }
        
        if (!isValid && showToast) {
            isWrong = true;
            mEditPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            Toast.makeText(getContext(), R.string.phone_format_error, Toast.LENGTH_LONG).show();
        }
        
        return isValid;
    } 

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            // The keyboard is hidden on every next tap, whether or not the number then validates.
            InputMethodManager imm = (InputMethodManager)getActivity() .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditPhone.getWindowToken(), 0);

            String acc = mEditPhone.getText().toString();

            Boolean isValid = isValid(acc, true);

            if (isValid) {
                mCountryPhone = acc;
                showLoading();
                checkAccount();
            }

        } else if (view.getId() == R.id.txt_country_code) {
            Bundle bundle = new Bundle();
            bundle.putString("country_code", mCountryCode);
            // The picker receives the current code under "country_code" as its starting code. The
            // callback is registered right after adding the picker so that a pick reaches
            // setCountryCode.
            RegisterCountryFragment fragment = FragmentSwitcher.addFragment(getActivity(), RegisterCountryFragment.class, this,bundle);
            fragment.register(new RegisterCountryFragment.onChangeCountryCodeCallback() {
                @Override
                public void onChangeCountryCode(String countryCode) {
                    setCountryCode(countryCode);
                }
            });
        } else if (view.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Fills the payload handed to mSMSSentReq in onCreateView with the register target, the
     * country code and the field's current text, then runs the request; the result arrives in
     * smsSentCallback.
     */
    public void checkAccount() {
        mSMSSentData.setTarget(PhoneVerification.Target.REGISTER);
        mSMSSentData.setCountryCode(mCountryCode);
        mSMSSentData.setPhoneNumber(mEditPhone.getText().toString());
        mSMSSentReq.run();
    }

    public interface onRegisterCallback {
        void onRegister(String phone, String countryCode, String securityCode);

        void onSelectCountry(String countryCode);
    }

    public void register(onRegisterCallback callback) {
        this.mCallback = callback;
    }
}
