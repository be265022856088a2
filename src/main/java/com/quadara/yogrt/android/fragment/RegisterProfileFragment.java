/*
 * Collects a new mobile user's name, password, gender and birth date and drives a three-step
 * request chain to register and sign in. The phone number and country code come from the fragment
 * arguments, or from the saved state after recreation. Tapping Next validates the form, shows the
 * loading view and runs a registration request. Its success runs a registration-check request with
 * the same request id, and that success runs a login with the phone, the password and the stored
 * uid and token, ending in onLoginSuccess. A failure at any step hides the loading view. Each
 * request object is created once, registered with its callback, and unregistered in onDestroy.
 */
package com.quadara.yogrt.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.CheckYogrtRegisterRequest;
import com.quadara.yogrt.android.request.LoginRequest;
import com.quadara.yogrt.android.request.RegisterUserRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.ImageFileUtils;
import com.quadara.yogrt.android.utils.TimestampUtils;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.utils.Utils;
import com.quadara.yogrt.android.utils.WeakHandler;
import com.quadara.yogrt.android.widget.CustomBirthDateDatePicker;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;
import com.quadara.yogrt.android.widget.CustomTextView;
import com.quadara.yogrt.commons.constant.Gender;
import com.quadara.yogrt.commons.constant.UserType;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for every tappable view it wires up, and onClick dispatches on the
 * view id; the handler interface method is left empty.
 */
public class RegisterProfileFragment extends BaseLoginFragment implements
		View.OnClickListener, WeakHandler.IHandler {

	private final int PICK_PHOTO = 1000;
	private final int SELECT_BIRTH_DATE = 1001;

	private CustomTextView mTxtMale;
	private CustomTextView mTxtFemale;
	private CustomTextView mTxtBirthDate;
	private CustomButton2View mBtnNext;
	private View mLineMale, mLineFemale;

	private CustomEditText mEditName, mEditPassword;

	private View mWaitView;

	private ImageView mImgShowPwd;
	/**
	 * True while the password is shown as plain text; it starts false and each tap on the eye icon
	 * flips it.
	 */
	private boolean isShowPwd;

	/**
	 * Set only by clickMale and clickFemale. It is mapped to Gender.MALE or Gender.FEMALE when the
	 * registration payload is built.
	 */
	private boolean isMale;

	/**
	 * Set true just before the registration request runs, and set back to false by the
	 * registration and registration-check callbacks.
	 */
	private boolean exit;

	private Bitmap mBitmap;

	private String mNewReferenceCode;

	private Uri mFileUri;
	/**
	 * The month is zero-based, as Calendar returns it. These values are seeded in initView and
	 * replaced by each date picked in the dialog.
	 */
	private int mYear, mMonth, mDayOfMonth;

	private View mLineAvatar;
	private CustomTextView mTxtError;

	private String mCountry;
	private String mPhone;
	
	public String mVerificationCode;
	public String mSecurityCode;

	/**
	 * One request and one payload object are reused for every tap on Next; only their fields are
	 * overwritten.
	 */
	private RegisterUserRequest mRegisterUserReq;
    private RegisterUserRequest.Request mRegisterUserData;

	private CustomBirthDateDatePicker mDatePicker;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Copies the arguments into the saved state so onCreateView can read phone_number,
		// country_code and the two codes from savedInstanceState after recreation. Without this
		// those reads would return null.
		outState.putAll(getArguments());
		if (mFileUri != null) {
			outState.putParcelable("fileuri", mFileUri);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			mPhone = savedInstanceState.getString("phone_number");
			mCountry = savedInstanceState.getString("country_code");
			mSecurityCode = savedInstanceState.getString("bundle_security_code");
			mVerificationCode = savedInstanceState.getString("phone_verificode");
			// The file uri is restored only from saved state, because it is never part of the
			// arguments.
			mFileUri = savedInstanceState.getParcelable("fileuri");
		} else {
			mPhone = this.getArguments().getString("phone_number");
			mCountry = this.getArguments().getString("country_code");
			mSecurityCode = this.getArguments().getString("bundle_security_code");
			mVerificationCode = this.getArguments().getString("phone_verificode");
		}

		View view = inflater.inflate(R.layout.fragment_register_profile, container, false);

		// Example: with a 1080 px display and a 16 px margin, the minimum width is 1080 - 32 =
		// 1048 px.
		view.setMinimumWidth(Tools.getDisplaySize(getContext()).x - getResources().getDimensionPixelSize(R.dimen.margin) * 2);
		initView(view);
		
		mRegisterUserReq = new RegisterUserRequest();
		mRegisterUserData = new RegisterUserRequest.Request();
		// The callback is registered before any run() call so no result is missed; onDestroy
		// unregisters it.
		mRegisterUserReq.register(registerCallback);

		return view;
	}

	private void initView(View view) {

		mTxtMale = (CustomTextView) view.findViewById(R.id.txt_male);
		mTxtFemale = (CustomTextView) view.findViewById(R.id.txt_female);
		mTxtBirthDate = (CustomTextView) view
				.findViewById(R.id.txt_birthdate);
		mBtnNext = (CustomButton2View) view.findViewById(R.id.btn_next);
		mLineMale = view.findViewById(R.id.line_male);
		mLineFemale = view.findViewById(R.id.line_female);

		mEditName = (CustomEditText) view.findViewById(R.id.edit_name);
		mEditPassword = (CustomEditText) view.findViewById(R.id.edit_password);

		View layoutFemale = view.findViewById(R.id.layout_female);
		View layoutMale = view.findViewById(R.id.layout_male);
		mImgShowPwd = (ImageView) view.findViewById(R.id.img_pwd);
		mWaitView = view.findViewById(R.id.register_loading);

		View layoutBirthDate = view.findViewById(R.id.layout_birthdate);

		Drawable nextNormalDrawable = DrawableColorUtil.getInstance(getContext())
				.getHalfCircleDrawable(R.color.primary);
		Drawable nextClickDrawable = DrawableColorUtil.getInstance(getContext())
				.getHalfCircleDrawable(R.color.primary_dark);
		Drawable nextEnableDrawable = DrawableColorUtil.getInstance(getContext())
				.getHalfCircleDrawable(R.color.grey_d7, R.dimen.padding_1dp, 0);

		// A StateListDrawable uses the first state set that matches. The disabled entry must come
		// before pressed, and the empty set matches everything, so it must be last.
		StateListDrawable nextStateListDrawable = new StateListDrawable();
		nextStateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, nextEnableDrawable);
		nextStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, nextClickDrawable);
		nextStateListDrawable.addState(new int[] { }, nextNormalDrawable);

		Drawable chooseNormalDrawable = DrawableColorUtil.getInstance(getContext())
				.getHalfCircleDrawable(R.color.primary);
		Drawable chooseClickDrawable = DrawableColorUtil.getInstance(getContext())
				.getHalfCircleDrawable(R.color.primary_dark);
		Drawable chooseEnableDrawable = DrawableColorUtil.getInstance(getContext())
				.getHalfCircleDrawable(R.color.grey_d7, R.dimen.padding_1dp, 0);

		StateListDrawable chooseDra = new StateListDrawable();
		chooseDra.addState(new int[] { -android.R.attr.state_enabled }, chooseEnableDrawable);
		chooseDra.addState(new int[] { android.R.attr.state_pressed }, chooseClickDrawable);
		chooseDra.addState(new int[] { }, chooseNormalDrawable);

		StateListDrawable browseStateListDrawable = new StateListDrawable();
		browseStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, DrawableColorUtil.getInstance(getContext())
				.getRoundColorDrawable(R.color.primary_dark, R.dimen.margin));
		browseStateListDrawable.addState(StateSet.WILD_CARD, DrawableColorUtil.getInstance(getContext())
				.getRoundColorDrawable(R.color.primary, R.dimen.margin));

		// setBackground exists from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			mBtnNext.setBackground(nextStateListDrawable);
		} else {
			mBtnNext.setBackgroundDrawable(nextStateListDrawable);
		}

		// Makes male the preselected gender and styles both options to match.
		clickMale();

		// onClick
		layoutFemale.setOnClickListener(this);
		layoutMale.setOnClickListener(this);
		layoutBirthDate.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mImgShowPwd.setOnClickListener(this);
		view.findViewById(R.id.image_back).setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));

		// The default picker year is the current year minus the age_default_limit resource, and
		// the month and day are today's. These values only seed the dialog; the birth date text
		// stays empty until a date is picked, so checkNext still rejects the form.
		mYear = calendar.get(Calendar.YEAR) - getResources().getInteger(R.integer.age_default_limit);
		mMonth = calendar.get(Calendar.MONTH);
		mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// Gives the wait view a click listener. Its id matches no branch in onClick, so taps on it
		// do nothing.
		mWaitView.setOnClickListener(this);

	}

	private void clickMale() {
		isMale = true;
		mTxtMale.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
		Drawable male = ContextCompat.getDrawable(getContext(), R.mipmap.icon_male_active);
		// setCompoundDrawables draws nothing unless bounds are set, so each icon is bounded to its
		// minimum size first.
		male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
		mTxtMale.setCompoundDrawables(male, null, null, null);
		mLineMale.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));

		mTxtFemale.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_89));
		Drawable female = ContextCompat.getDrawable(getContext(), R.mipmap.icon_female_default);
		female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());
		mTxtFemale.setCompoundDrawables(female, null, null, null);
		mLineFemale.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_d7));
	}
	/**
	 * Mirrors clickMale, using the red_female colour for the active option and grey for the
	 * inactive one.
	 */
	private void clickFemale() {
		isMale = false;
		mTxtFemale.setTextColor(ContextCompat.getColor(getContext(), R.color.red_female));
		Drawable female = ContextCompat.getDrawable(getContext(), R.mipmap.icon_female_active);
		female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());
		mTxtFemale.setCompoundDrawables(female, null, null, null);
		mLineFemale.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red_female));

		mTxtMale.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_89));
		Drawable male = ContextCompat.getDrawable(getContext(), R.mipmap.icon_male_default);
		male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
		mTxtMale.setCompoundDrawables(male, null, null, null);
		mLineMale.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_d7));
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.img_pwd) {
			if (isShowPwd) {
				isShowPwd = false;
				mEditPassword
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// The text appearance is re-applied after each input type change so the field
				// keeps the FontSize_M style in both modes.
				mEditPassword.setTextAppearance(getContext(),
						R.style.FontSize_M);
				mImgShowPwd.setImageResource(R.mipmap.icon_eye_default);
			} else {
				isShowPwd = true;
				mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				mEditPassword.setTextAppearance(getContext(),
						R.style.FontSize_M);
				mImgShowPwd.setImageResource(R.mipmap.icon_eye_active);
			}
			// Changing the input type can move the cursor, so it is put back at the end of any
			// existing text.
			String pwd = mEditPassword.getText().toString();
			if (!TextUtils.isEmpty(pwd)) {
				mEditPassword.setSelection(pwd.length());
			}
		} else if (v.getId() == R.id.layout_female) {
			clickFemale();
		} else if (v.getId() == R.id.layout_male) {
			clickMale();
		} else if (v.getId() == R.id.layout_birthdate) {

			// hidekeyboard
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden for both fields because either one may hold focus when the
			// date row is tapped.
			imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);

			// The dialog takes and returns the date as day, month, year, with the month zero-based
			// as stored in the fields.
			CustomBirthDateDatePicker.showDialog(getContext(),
					mDayOfMonth, mMonth, mYear, new CustomBirthDateDatePicker.Callback() {
				@Override
				public void onDateSelected(int dayOfMonth, int month, int year) {
					mDayOfMonth = dayOfMonth;
					mMonth = month;
					mYear = year;
					Calendar calendar = Calendar.getInstance();
					// Only the date part is set; the time of day stays the current time and is not
					// shown.
					calendar.set(mYear, mMonth, mDayOfMonth);
					mTxtBirthDate.setText(TimestampUtils.getDeviceDateFormat(getContext(),
							calendar.getTime()));
				}
			});
		} else if (v.getId() == R.id.btn_next) {
			// Nothing is sent unless every check in checkNext passes; a failed check shows its own
			// toast.
			if (checkNext()) {
				showLoading();
				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
				
				// start post data to the server
				mRegisterUserData.setRequestId(Utils.nextMessageId());
		    	mRegisterUserData.setUserType(UserType.MOBILE);
		    	mRegisterUserData.setCountryCode(mCountry);
		    	mRegisterUserData.setMobileNumber(mPhone);
		    	mRegisterUserData.setPassword(mEditPassword.getText().toString());
		    	mRegisterUserData.setName(mEditName.getText().toString());
		    	mRegisterUserData.setGender(isMale?Gender.MALE:Gender.FEMALE);
		    	// The birth date is sent as day/month/year with the month made one-based. Example:
		    	// day 5, month index 0 and year Y give "5/1/Y".
		    	mRegisterUserData.setBirthDate(mDayOfMonth+"/"+(mMonth+1)+"/"+mYear);
		    	// The registration request is given null as its second argument, unlike the login
		    	// request, which gets the password.
		    	mRegisterUserReq.setRequest(mRegisterUserData, null);
		    	
				exit = true;
				mRegisterUserReq.run();
			}

		} else if (v.getId() == R.id.choose_photo) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent();
				intent.setType("image/jpeg");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 101);
			} else {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpeg");
				startActivityForResult(intent, 102);
			}
		} else if (v.getId() == R.id.image_back) {
			// The activity is checked first because it can be null once the fragment is detached.
			if(getActivity() != null)
				getActivity().onBackPressed();
		}
		
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void FragmentFinish() {
	}

	/**
	 * Only delegates to the base class; no request code is handled here.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the button again and hides the wait view; every failure callback calls this.
	 */
	@Override
	protected void hideLoading() {
		mBtnNext.setVisibility(View.VISIBLE);
		mWaitView.setVisibility(View.GONE);
	}

	@Override
	protected void showLoading() {
		// INVISIBLE keeps the button's space in the layout, so the surrounding views do not shift
		// while loading.
		mBtnNext.setVisibility(View.INVISIBLE);
		mWaitView.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks run in order: name, then birth date, then password. Only the first failing check
	 * shows a toast, and the method returns true only when all three pass.
	 */
	private boolean checkNext() {
		boolean valid = false;

		// The name is trimmed before counting, so "  ab " has length 2 and is rejected.
		if (mEditName.getText().toString().trim().length() < 3) {
			Toast.makeText(getContext(), R.string.register_name_err,
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mTxtBirthDate.getText())) {
			Toast.makeText(getContext(), R.string.register_birth_err,
					Toast.LENGTH_LONG).show();
		} else if (mEditPassword.getText().length() < 6) {
			Toast.makeText(getContext(), R.string.register_pwd_err,
					Toast.LENGTH_LONG).show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onDestroy() {
		// The check and login requests are created lazily, so each one may still be null here;
		// only created requests are unregistered.
		if (mRegisterUserReq != null) {
			mRegisterUserReq.unregister(registerCallback);
		}
		
		if(mLoginRequest != null) {
			mLoginRequest.unregister(loginEmailCallback);
		}

		if (mCheckRegister != null) {
			mCheckRegister.unregister(checkYogrtRegisterCallback);
		}
		
		
		super.onDestroy();
	}
	
	private CheckYogrtRegisterRequest mCheckRegister;
	private LoginRequest mLoginRequest;
	/**
	 * Handles the result of the registration check: success starts the login step, and failure
	 * ends the flow with an error toast.
	 */
	private BaseRequest.Callback checkYogrtRegisterCallback = new BaseRequest.Callback() {

		@Override
		public void onSuccess() {
            // Records an analytics event for the completed registration.
            MobclickAgent.onEvent(getContext(), "NewRegister");
			// A pending reference code is saved once and then cleared, so a later success does not
			// save it again.
			if (!TextUtils.isEmpty(mNewReferenceCode)) {
				ImageFileUtils.saveReferenceCode();
				mNewReferenceCode = null;
			}

			// The login request is created and registered only once, so repeated successes do not
			// register the callback twice.
			if(mLoginRequest == null) {
				mLoginRequest = new LoginRequest();
				mLoginRequest.register(loginEmailCallback);
			}
			LoginRequest.Request data = new LoginRequest.Request();
			data.type = LoginRequest.SdkLoginType.YOGRT;
			data.userType = UserType.MOBILE;
			data.mobileNumber = mPhone;
			data.countryCode = mCountry;
			data.password = mEditPassword.getText().toString();

			// The uid and token are read from shared preferences through the application context
			// and sent with the login.
			String id = SharedPref.read("yogrt_uid", getContext().getApplicationContext());
			String token = SharedPref.read("yogrt_token", getContext().getApplicationContext());

			data.id = id;
			data.token = token;
			// The password is passed as the second argument as well as in the payload.
			mLoginRequest.setRequest(data, data.password);
			mLoginRequest.run();
			exit = false;
			checkTime = 0;
		}

		@Override
		public void onFail(int code) {
			hideLoading();
			// When the helper returns false for this code, a generic error toast is shown instead.
			if (!YogrtEventCode.generalErrorCodeAndToast(getActivity(),
					code)) {

				Tools.showToast(getActivity(),
						getString(R.string.something_wrong));
			}

			exit = false;
			checkTime = 0;

		}

	};

	/**
	 * Starts at 3, and both registration-check callbacks reset it to 0.
	 */
	private int checkTime = 3;

	/**
	 * Handles the registration result: success moves on to the registration check, and failure
	 * hides loading and shows a toast.
	 */
	private BaseRequest.Callback registerCallback = new BaseRequest.Callback() {

		@Override
		public void onSuccess() {
			// The check request is started before exit is cleared.
			handleCheckYogrtRegister();
			exit = false;
		}

		@Override
		public void onFail(int code) {
			hideLoading();

			if (!YogrtEventCode.generalErrorCodeAndToast(getActivity(),
					code)) {
				Tools.showToast(getActivity(),
						getString(R.string.something_wrong));
			}
			exit = false;
		}
	};

	/**
	 * Builds and runs the check for the registration just sent. The shared request id ties the
	 * check to that registration.
	 */
	private void handleCheckYogrtRegister() {
		CheckYogrtRegisterRequest.Request data = new CheckYogrtRegisterRequest.Request();
		data.requestId = mRegisterUserData.getRequestId();

		if (mCheckRegister == null) {
			// Created and registered on first use, then reused for later attempts.
			mCheckRegister = new CheckYogrtRegisterRequest();
			mCheckRegister.register(checkYogrtRegisterCallback);
		}
		// The user type set on the registration payload, MOBILE, is passed with the check.
		mCheckRegister.setRequest(data, mRegisterUserData.getUserType());
		mCheckRegister.run();
	}

	/**
	 * Handles the final login: success hands over to onLoginSuccess in the base class, and failure
	 * hides loading and notifies the base class handler.
	 */
	private BaseRequest.Callback loginEmailCallback = new BaseRequest.Callback() {

		@Override
		public void onSuccess() {
			onLoginSuccess();
		}

		@Override
		public void onFail(int code) {
			hideLoading();
			// Posts message 1013 to the base class handler instead of showing a toast here.
			mFBHandler.sendEmptyMessage(1013);
		}
	};

}
