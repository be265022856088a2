/*
 * Collects a card number for a purchase and starts the order. On send, the keyboard is hidden and
 * the trimmed number must be at least 16 characters long. If it is, productId and orgineId are
 * read from the arguments, the product is looked up through YogrtSdk2, and it is passed with the
 * card to the host activity's createOrder before the spinner is shown. Back hides the keyboard and
 * spinner, then delegates to the activity's back handling.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;

public class MogCarPayFragment extends Fragment implements View.OnClickListener {
	private CustomEditText mEditCard;
	private CustomButton2View mSend;
	private String mCardNo;
	private View mLoadView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mogcarpay, container, false);
		mEditCard = (CustomEditText) v.findViewById(R.id.edit_card_no);
		mLoadView = v.findViewById(R.id.waitver_loading);
		mSend = (CustomButton2View) v.findViewById(R.id.btn_send);
		mSend.setOnClickListener(this);
		v.findViewById(R.id.image_back).setOnClickListener(this);
		return v;
	}

	/**
	 * The button text is blanked so that the loading view can show in its place. hideLoading
	 * restores the text to the ok string.
	 */
	private void showLoading() {
		mSend.setText("");
		mLoadView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		mSend.setText(getResources().getString(R.string.ok));
		mLoadView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditCard.getWindowToken(), 0);
			mCardNo = mEditCard.getText().toString().trim();
			// Only length is checked. A trimmed entry of 15 characters shows the card_wrong toast,
			// while one of 16 or more characters proceeds.
			if (mCardNo == null || mCardNo.length() < 16) {
				Tools.showToast(getActivity(), getString(R.string.card_wrong));
			} else {
				// This branch requires arguments carrying productId and orgineId, and a host that
				// is a Yogrt2Activity, or the cast below fails.
				Bundle bundle = getArguments();
				int productid = bundle.getInt("productId");
				String orgineId = bundle.getString("orgineId");
				ProductInfo info = YogrtSdk2.getInstance().getProductInfo(productid);
				((Yogrt2Activity) getActivity()).getActivityCycle().createOrder(info, orgineId, mCardNo);
				showLoading();
			}
		} else if (R.id.image_back == v.getId()) {
			InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditCard.getWindowToken(), 0);
			hideLoading();
			getActivity().onBackPressed();
		}
	}
}
