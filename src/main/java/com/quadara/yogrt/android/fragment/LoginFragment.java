/*
 * Runs a login screen that takes either a phone number or an email plus a password, and hands
 * valid input to the base class to log in or bind an account. initView binds the views and
 * listeners, then calls onClick(mBtnPhone) with isEmail preset to true so that clickPhone's guard
 * passes and the screen opens in phone mode. Both text watchers clear any red error colour and
 * re-run verifyLoginBtn, which enables the login button only when both fields are filled. On
 * login, isValid checks the account by email rules or by the selected country's phone pattern and
 * records mCountryPhone. The overridden loading and error hooks then reflect the outcome in the
 * same views.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.quadara.yogrt.android.entity.Country;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.CountryManager;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;
import com.quadara.yogrt.android.widget.CustomTextView;
import com.quadara.yogrt.commons.util.ValidationUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The base class calls back into showLoading, hideLoading, accountWrong and passwordWrong, and
 * receives the login request through startLogin or bindingYogrt.
 */
public final class LoginFragment extends BaseLoginFragment implements View.OnClickListener {
	public final static int MSG_COUNTRY_INFO = 0x406;
	private final String TAG = getClass().getSimpleName();
	private CustomButton2View mBtnLogin;
	private View mLayoutPhone;
	private CustomTextView mTxtCountryCode;
	private boolean isEmail;
	private CustomEditText mEditAccount;
	private CustomButton2View mBtnPhone;
	private CustomButton2View mBtnEmail;
	private View mLineEmail;
	private View mLinePhone;
	private ImageView mImgEmail;
	private CustomEditText mEditPassword;
	private View mLoadingView;
	private boolean isLoading;
	/**
	 * These two flags mark fields currently painted red. Each watcher uses its flag so that it
	 * resets the colour only on the first edit after an error.
	 */
	private boolean isPhoneWrong;
	private boolean isPasswordWrong;
	/**
	 * This is true while the password is masked. onClick on img_pwd_wrong flips it and sets the
	 * matching input type and eye icon.
	 */
	private boolean isHide;
	private ImageView mImgPwdHide;
	private int PWD_MIN;
	/**
	 * onCreateView overwrites this from the default_country_code string once initView has run, and
	 * setCountryCode replaces it after the user picks a country.
	 */
	private String mCountryCode = "+62";
	private String mCountryPhone;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		// initView already fires the text watchers through clickPhone's setText calls while
		// PWD_MIN is still 0. The emptied account field keeps the button disabled, so reading
		// PWD_MIN afterwards changes nothing visible.
		initView(view);
		isHide = true;
		Resources resources = getResources();
		PWD_MIN = resources.getInteger(R.integer.password_input_min);
		mCountryCode = getString(R.string.default_country_code);
		return view;
	}

	private void initView(View view) {
		mBtnLogin = (CustomButton2View) view.findViewById(R.id.btn_login);
		mLayoutPhone = view.findViewById(R.id.layout_phone);
		mTxtCountryCode = (CustomTextView) view.findViewById(R.id.txt_country_code);
		mEditAccount = (CustomEditText) view.findViewById(R.id.edit_phone);
		mBtnPhone = (CustomButton2View) view.findViewById(R.id.btn_phone);
		mBtnEmail = (CustomButton2View) view.findViewById(R.id.btn_email);
		mLineEmail = view.findViewById(R.id.line_email);
		mLinePhone = view.findViewById(R.id.line_phone);
		mImgEmail = (ImageView) view.findViewById(R.id.img_email);
		mEditPassword = (CustomEditText) view.findViewById(R.id.edit_password);
		mLoadingView = view.findViewById(R.id.login_loading);
		mImgPwdHide = (ImageView) view.findViewById(R.id.img_pwd_wrong);
		mLoadingView.setOnClickListener(this);
		view.findViewById(R.id.image_back).setOnClickListener(this);
		StateListDrawable loginStateList = new StateListDrawable();
		Drawable nextNormalDrawable = DrawableColorUtil.getInstance(getContext())
				.getRoundColorDrawable(R.color.primary, R.dimen.padding_25dp);
		Drawable nextClickDrawable = DrawableColorUtil.getInstance(getContext())
				.getRoundColorDrawable(R.color.primary_dark, R.dimen.padding_25dp);
		Drawable nextEnableDrawable = DrawableColorUtil.getInstance(getContext())
				.getHollowRoundColorDrawable(R.color.text_grep_cool, R.dimen.padding_1dp, R.dimen.padding_25dp, 0);
		// StateListDrawable uses the first state that matches. Disabled must come before pressed
		// so that a disabled button never shows the pressed colour, and the empty default set must
		// come last or it would match everything.
		loginStateList.addState(new int[]{-android.R.attr.state_enabled}, nextEnableDrawable);
		loginStateList.addState(new int[]{android.R.attr.state_pressed}, nextClickDrawable);
		loginStateList.addState(new int[]{}, nextNormalDrawable);
		mEditAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mBtnLogin.setBackground(loginStateList);
		} else {
			mBtnLogin.setBackgroundDrawable(loginStateList);
		}
		mLayoutPhone.setOnClickListener(this);
		mBtnPhone.setOnClickListener(this);
		mBtnEmail.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mImgPwdHide.setOnClickListener(this);
		// This is set to true only so that clickPhone's isEmail guard passes and actually switches
		// the views to phone mode.
		isEmail = true;
		onClick(mBtnPhone);
	}

	/**
	 * The method only acts when leaving email mode. It disables the phone tab so that it can't be
	 * re-clicked, and clears both fields so that text typed in one mode is never validated under
	 * the other.
	 */
	private void clickPhone() {
		if (isEmail) {
			isEmail = false;
			mBtnPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
			mLinePhone.setVisibility(View.VISIBLE);
			mBtnPhone.setEnabled(false);
			mBtnEmail.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
			mBtnEmail.setEnabled(true);
			mLineEmail.setVisibility(View.INVISIBLE);
			mLayoutPhone.setVisibility(View.VISIBLE);
			mImgEmail.setVisibility(View.INVISIBLE);
			mEditAccount.setInputType(InputType.TYPE_CLASS_PHONE);
			mEditAccount.setHint(R.string.phone_hint);
			mEditAccount.setText("");
			mEditPassword.setText("");
		}
	}

	private void clickEmail() {
		if (!isEmail) {
			isEmail = true;
			mBtnEmail.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
			mBtnEmail.setEnabled(false);
			mLineEmail.setVisibility(View.VISIBLE);
			mBtnPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
			mBtnPhone.setEnabled(true);
			mLinePhone.setVisibility(View.INVISIBLE);
			mLayoutPhone.setVisibility(View.INVISIBLE);
			mImgEmail.setVisibility(View.VISIBLE);
			mEditAccount.setInputType(InputType.TYPE_CLASS_TEXT);
			mEditAccount.setHint(R.string.email_hint);
			mEditAccount.setText("");
			mEditPassword.setText("");
		}
	}

	/**
	 * Both values are trimmed, so a password of only spaces counts as empty. With PWD_MIN of 6, a
	 * five-character password keeps the button disabled and greyed while a six-character one
	 * enables it.
	 */
	private void verifyLoginBtn() {
		String pwd = mEditPassword.getText().toString().trim();
		String acc = mEditAccount.getText().toString().trim();
		if (pwd.length() >= PWD_MIN && acc.length() > 0) {
			mBtnLogin.setEnabled(true);
			mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		} else {
			mBtnLogin.setEnabled(false);
			mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
		}
		if (pwd.length() == 0) {
			mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
		}
	}

	/**
	 * In phone mode the method takes the first country whose code equals mCountryCode and runs its
	 * pattern with find(), so a match anywhere in acc is enough. If no country has that code, the
	 * result stays false. mCountryPhone is updated only on success, and the red colour and toast
	 * appear only when withToast is set.
	 */
	public boolean isValid(String acc, boolean withToast) {
		boolean isValid = false;
		if (isEmail) {
			isValid = ValidationUtils.isValidEmail(acc);
			if (!isValid && withToast) {
				Tools.showToast(getActivity(), R.string.email_format_invalid);
				isPhoneWrong = true;
				mEditAccount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
			}
		} else {
			List<Country> temp = CountryManager.getCountryList(getContext());
			for (int i = 0; i < temp.size(); i++) {
				if (temp.get(i).getCountryCode().equals(mCountryCode)) {
					Pattern pattern = Pattern.compile(temp.get(i).getCountryPhoneMatch());
					Matcher matcher = pattern.matcher(acc);
					if (matcher.find()) {
						mCountryPhone = acc;
						isValid = true;
					}
					// The loop stops at the first country with the selected code, whether or not
					// its pattern matched.
					break;
				}
			}
			if (!isValid && withToast) {
				Tools.showToast(getActivity(), R.string.phone_format_invalid);
				isPhoneWrong = true;
				mEditAccount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
			}
		}
		return isValid;
	}

	public boolean isValid(String acc) {
		return isValid(acc, true);
	}

	@Override
	protected void showLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			isLoading = true;
		}
	}

	@Override
	protected void hideLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
			isLoading = false;
		}
	}

	@Override
	protected void accountWrong() {
		isPhoneWrong = true;
		isPasswordWrong = true;
		mEditAccount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
		mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
		if (getActivity() != null) {
			Tools.showToast(getActivity(), R.string.login_wrong);
		}
	}

	@Override
	protected void passwordWrong() {
		isPasswordWrong = true;
		mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
		if (getActivity() != null) {
			Tools.showToast(getActivity(), R.string.password_current_invalid);
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for both fields before any click is handled, including tab
		// switches and the back button.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditAccount.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
		if (v.getId() == R.id.layout_phone) {
			Bundle bundle = new Bundle();
			bundle.putString("country_code", mCountryCode);
			// The country picker receives the current code under "country_code", and its callback
			// routes the chosen code back through setCountryCode.
			RegisterCountryFragment registerCountryFragment = FragmentSwitcher.addFragment(getActivity(), RegisterCountryFragment.class, this, bundle);
			registerCountryFragment.register(new RegisterCountryFragment.onChangeCountryCodeCallback() {
				@Override
				public void onChangeCountryCode(String countryCode) {
					setCountryCode(countryCode);
				}
			});
		} else if (v.getId() == R.id.btn_phone) {
			clickPhone();
		} else if (v.getId() == R.id.btn_email) {
			clickEmail();
		} else if (v.getId() == R.id.btn_login) {
			// The untrimmed text is validated and passed on, unlike the trimmed check in
			// verifyLoginBtn.
			String acc = mEditAccount.getText().toString();
			Boolean isValid = isValid(acc);
			if (isValid) {
				String pwd = mEditPassword.getText().toString();
				boolean b = false;
				Bundle bundle = getArguments();
				if (bundle != null) {
					// A true "binding_account" argument sends the input to bindingYogrt instead of
					// startLogin. A missing bundle or key leaves b false.
					b = bundle.getBoolean("binding_account");
				}
				if (b) {
					bindingYogrt(isEmail, acc, pwd, mCountryPhone, mCountryCode);
				} else {
					startLogin(isEmail, acc, pwd, mCountryPhone, mCountryCode);
				}
			}
		} else if (v.getId() == R.id.img_pwd_wrong) {
			if (isHide) {
				isHide = false;
				mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				mImgPwdHide.setImageResource(R.mipmap.icon_eye_active);
			} else {
				isHide = true;
				mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mImgPwdHide.setImageResource(R.mipmap.icon_eye_default);
			}
			// Changing the input type can move the cursor, so the code puts it back at the end of
			// the password.
			Editable editable = mEditPassword.getText();
			Selection.setSelection(editable, editable.length());
		} else if (v.getId() == R.id.image_back) {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		}
	}

	/**
	 * The account field is cleared because any typed number was meant for the previous country's
	 * pattern.
	 */
	public void setCountryCode(String countryCode) {
		mCountryCode = countryCode;
		mTxtCountryCode.setText(mCountryCode);
		mEditAccount.setText("");
	}

	@Override
	public void FragmentFinish() {

	}
}
