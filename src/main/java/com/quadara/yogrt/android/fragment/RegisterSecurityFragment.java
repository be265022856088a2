/*
 * Drives the SMS-code step of registration: it shows the phone number being verified, takes the
 * code the user types and checks it with the server. Phone, country and reference code come from
 * saved state or fragment arguments and are saved again on rotation. Submit sends these values
 * with the typed code; if the server marks the code valid, the user moves on to
 * RegisterProfileFragment with all four values. Resend asks for a new SMS, replaces the reference
 * code and restarts a countdown that keeps resend disabled. Request objects are created on first
 * use and reused; onDestroy stops the countdown and unregisters both callbacks.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.SMSSentNewRequest;
import com.quadara.yogrt.android.request.SMSVerificationRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.ResponseUtils;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;
import com.quadara.yogrt.android.widget.CustomTextView;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;

public class RegisterSecurityFragment extends Fragment implements View.OnClickListener {

    private CustomTextView    mTxtPhone;
    private CustomTextView    mTxtResend;
    private CustomEditText    mEditSecurity;
    private CustomButton2View mBtnSubmit;
    /**
     * Background for the submit button, built in initView: a grey hollow outline when disabled,
     * dark primary when selected, primary otherwise.
     */
    private StateListDrawable mStateSubmit;
    private View              mLoadResend;
    private View              mLoadSubmit;
    private Handler           mHandler;
    private Runnable          mRunnable;
    /**
     * Seconds left before resend is allowed; initTime sets it to 5 and mRunnable lowers it by one
     * each second.
     */
    private int               mResendTime;
    private String            mPhone;
    private String            mCountry;
    /**
     * Sent with every verification request; it is replaced when a resend succeeds, so it always
     * belongs to the latest SMS sent.
     */
    private String            mReferenceCode;
    /**
     * The code as typed at the moment of submit, kept so it can be passed to the next fragment if
     * the server accepts it.
     */
    private String            mVerificationCode;
    /**
     * Each request is created together with its payload on first use and then reused; the payload
     * fields are overwritten before every run.
     */
    private SMSVerificationRequest           mSMSVerReq;
    private SMSVerificationRequest.Request   mSMSVerData;
    private SMSSentNewRequest                mSMSSentReq;
    private PhoneVerification.GenerateRequest mSMSSentData;
    /**
     * When true, the next edit resets the text colour to black and clears the flag.
     */
    private boolean           isWrong;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //init data
        if (savedInstanceState != null) {
            // Saved state wins over arguments, so a reference code replaced by a resend survives
            // recreation; the keys match onSaveInstanceState.
            mPhone = savedInstanceState.getString("phone_number");
            mCountry = savedInstanceState.getString("country_code");
            mReferenceCode = savedInstanceState.getString("bundle_security_code");
        } else {
            // On first creation the arguments must be present and carry these three keys.
            mPhone = getArguments().getString("phone_number");
            mCountry = getArguments().getString("country_code");
            mReferenceCode = getArguments().getString("bundle_security_code");
        }
        View view = inflater.inflate(R.layout.fragment_register_security, container, false);
        //set view minimum width
        view.setMinimumWidth(Tools.getDisplaySize(getContext()).x - getResources().getDimensionPixelSize(R.dimen.margin) * 2);
        //init view
        initView(view);
        // A country code C and phone P are shown as "(C) P" inside the title string.
        mTxtPhone.setText(getString(R.string.register_security_title, "(" + mCountry + ") " + mPhone));
        // Resend stays disabled until the countdown started below reaches its end.
        mTxtResend.setEnabled(false);
        initTime();
        return view;
    }

    private void initView(View view) {
        mTxtPhone = (CustomTextView) view.findViewById(R.id.txt_phone);
        mTxtResend = (CustomTextView) view.findViewById(R.id.txt_resend);
        mEditSecurity = (CustomEditText) view.findViewById(R.id.edit_security_code);
        mBtnSubmit = (CustomButton2View) view.findViewById(R.id.btn_submit);
        mLoadResend = view.findViewById(R.id.load_resend);
        mLoadSubmit = view.findViewById(R.id.load_submit);

        //Set Button style
        Drawable enableDrawable =
                DrawableColorUtil.getInstance(getContext()).getHollowRoundColorDrawable(R.color.grey_d7, R.dimen.padding_1dp, R.dimen.padding_24dp, 0);
        Drawable clickDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary_dark, R.dimen.padding_24dp);
        Drawable normalDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary, R.dimen.padding_24dp);
        mStateSubmit = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so disabled is checked first and
        // the empty set comes last as the fallback; an empty set placed earlier would match every
        // state.
        mStateSubmit.addState(new int[]{-android.R.attr.state_enabled}, enableDrawable);
        mStateSubmit.addState(new int[]{android.R.attr.state_selected}, clickDrawable);
        mStateSubmit.addState(new int[]{}, normalDrawable);
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtnSubmit.setBackground(mStateSubmit);
            // The loading view gets the normal button background, so it looks like the button
            // while it stands in for it.
            mLoadSubmit.setBackground(normalDrawable);
        } else {
            mBtnSubmit.setBackgroundDrawable(mStateSubmit);
            mLoadSubmit.setBackgroundDrawable(normalDrawable);
        }
        // Submit starts disabled; the watcher enables it once four characters are typed.
        mBtnSubmit.setEnabled(false);

        //Set Edit Hint
        SpannableString hint = new SpannableString(getString(R.string.register_security_hint));
        // 18 in dip units (the true flag), applied across the whole hint text.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
        hint.setSpan(sizeSpan, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditSecurity.setHint(new SpannedString(hint));

        //Set Edit Watcher
        mEditSecurity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit after a wrong-code state puts the text colour back to black.
                if (isWrong) {
                    isWrong = false;
                    mEditSecurity.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }
                // Four characters is the threshold: "123" leaves submit disabled, "1234" enables
                // it. Enabled state and text colour change only when the state actually flips.
                if (editable.length() >= 4) {
                    if (!mBtnSubmit.isEnabled()) {
                        mBtnSubmit.setEnabled(true);
                        mBtnSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    }
                } else {
                    if (mBtnSubmit.isEnabled()) {
                        mBtnSubmit.setEnabled(false);
                        mBtnSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_d7));
                    }
                }
            }
        });
        //Set Listener
        mBtnSubmit.setOnClickListener(this);
        mTxtResend.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Persists the current reference code, which may come from a resend, under the same keys
        // onCreateView reads.
        outState.putString("phone_number", mPhone);
        outState.putString("country_code", mCountry);
        outState.putString("bundle_security_code", mReferenceCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            // The button is swapped for its loading view until smsVerCallback hides it again.
            showSubmitLoading();
            //hide keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditSecurity.getWindowToken(), 0);
            // The request is created and its callback registered only once; later submits reuse
            // them.
            if (mSMSVerReq == null || mSMSVerData == null) {
                mSMSVerReq = new SMSVerificationRequest();
                mSMSVerData = new SMSVerificationRequest.Request();
                mSMSVerReq.setRequest(mSMSVerData);
                mSMSVerReq.register(smsVerCallback);
            }
            mVerificationCode = mEditSecurity.getText().toString();
            mSMSVerData.phoneNumber = mPhone;
            mSMSVerData.countryCode = mCountry;
            mSMSVerData.referenceCode = mReferenceCode;
            mSMSVerData.verificationCode = mVerificationCode;
            mSMSVerReq.run();

        } else if (view.getId() == R.id.txt_resend) {
            // Resend is hidden behind its loading view until smsSentCallback answers.
            showResendLoading();
            resendSMS();
        } else if (view.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Start the countdown after which resending is allowed.
     */
    private void initTime() {
        // Called when the view is created and again after each successful resend.
        mTxtResend.setEnabled(false);
        mResendTime = 5;
        if (getActivity() != null) {
            mTxtResend.setText(getString(R.string.register_resend_time, mResendTime));
        }
        // The handler and runnable are created once and reused each time the countdown restarts.
        if (mHandler == null) {
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // If the fragment has no activity, the runnable stops rescheduling and the
                    // countdown quietly ends.
                    if (getActivity() != null) {
                        // Trace: the first text shows 5; ticks two through five show 4, 3, 2, 1
                        // and 0; on the sixth tick the value is no longer above zero, so resend is
                        // enabled about six seconds after the start.
                        if (mResendTime > 0) {
                            mResendTime--;
                            mTxtResend.setText(getString(R.string.register_resend_time, mResendTime));
                            mHandler.postDelayed(mRunnable, 1000);
                        } else {
                            mTxtResend.setText(R.string.resend);
                            mTxtResend.setEnabled(true);
                        }
                    }
                }
            };
        }
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * Send request to resend SMS.
     */
    private void resendSMS() {
        if (mSMSSentData == null || mSMSSentReq == null) {
            mSMSSentReq = new SMSSentNewRequest();
            mSMSSentData = new PhoneVerification.GenerateRequest();
            mSMSSentReq.setRequest(mSMSSentData);
            mSMSSentReq.register(smsSentCallback);
        }
        // Always asks for a registration SMS for the same number and country.
        mSMSSentData.setTarget(PhoneVerification.Target.REGISTER);
        mSMSSentData.setCountryCode(mCountry);
        mSMSSentData.setPhoneNumber(mPhone);
        mSMSSentReq.run();
    }

    private void hideResendLoading() {
        mTxtResend.setVisibility(View.VISIBLE);
        mLoadResend.setVisibility(View.GONE);
    }

    private void showResendLoading() {
        // INVISIBLE keeps the text's layout space, so the loading view appears in place without
        // shifting the layout.
        mTxtResend.setVisibility(View.INVISIBLE);
        mLoadResend.setVisibility(View.VISIBLE);
    }

    private void hideSubmitLoading() {
        mBtnSubmit.setVisibility(View.VISIBLE);
        mLoadSubmit.setVisibility(View.GONE);
    }

    private void showSubmitLoading() {
        mBtnSubmit.setVisibility(View.INVISIBLE);
        mLoadSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Callback for SMS verification
     */
    private BaseRequest.Callback smsVerCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            // A response can arrive after the fragment is detached, so UI work runs only while an
            // activity is present.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                hideSubmitLoading();
                DataResponse<PhoneVerification.ValidateResponse> response = (DataResponse<PhoneVerification.ValidateResponse>) mSMSVerReq.getResponse();
                // Success needs a response, data and isValid; any other case shows the same toast
                // as a failure.
                if (response != null && response.getData() != null && response.getData().isValid()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone_number", mPhone);
                    bundle.putString("country_code", mCountry);
                    bundle.putString("bundle_security_code", mReferenceCode);
                    bundle.putString("phone_verificode", mVerificationCode);
                    // Hands phone, country, reference code and the accepted code to the profile
                    // step.
                    FragmentSwitcher.addFragment(activity, RegisterProfileFragment.class, RegisterSecurityFragment.this, bundle);
                } else {
                    Toast.makeText(activity, R.string.invalid_vercode, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFail(int errorCode) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                hideSubmitLoading();
                // Every error code gives the same invalid-code message.
                Toast.makeText(activity, R.string.invalid_vercode, Toast.LENGTH_LONG).show();
            }
        }
    };

    private BaseRequest.Callback smsSentCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            hideResendLoading();
            DataResponse<PhoneVerification.GenerateResponse>
                    mSMSSentResponse = (DataResponse<PhoneVerification.GenerateResponse>) mSMSSentReq.getResponse();
            // The new reference code replaces the old one, so the next submit is checked against
            // the latest SMS.
            mReferenceCode = mSMSSentResponse.getData().getReferenceCode();
            // Restarting the countdown disables resend for another period.
            initTime();
        }

        @Override
        public void onFail(int errorCode) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                hideResendLoading();
                // A missing response gives a generic message, an existing account gets its own
                // message, and any other code is mapped to text by ResponseUtils.
                if (mSMSSentReq.getResponse() == null) {
                    Toast.makeText(activity, R.string.something_wrong, Toast.LENGTH_LONG).show();
                } else if (mSMSSentReq.getResponse().getCode() == YogrtEventCode.ACCOUNT_ALREADY_EXIST.getCode()) {
                    Toast.makeText(activity, R.string.phone_already_used, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity,
                            ResponseUtils.mappingCode(activity, mSMSSentReq.getResponse().getCode()), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // A null token removes every pending post of mRunnable, which stops the countdown.
            mHandler.removeCallbacks(mRunnable, null);
        }
        if (mSMSVerReq != null) {
            // Unregistering keeps late responses from reaching a destroyed fragment.
            mSMSVerReq.unregister(smsVerCallback);
        }
        if (mSMSSentReq != null) {
            mSMSSentReq.unregister(smsSentCallback);
        }
        super.onDestroy();
    }
}
