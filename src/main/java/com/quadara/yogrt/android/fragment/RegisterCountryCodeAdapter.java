/*
 * Displays the country list for a picker and reports a tapped country to the listener given at
 * construction. setNewDate swaps in a new list and search term and redraws. Each row highlights
 * mSearchId in the name through SpannableUtils and shows a state icon when its code equals
 * mLastCode. destroy drops the listener and context, after which taps are ignored by the null
 * check in the click handler.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadara.yogrt.android.entity.Country;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.SpannableUtils;
import com.quadara.yogrt.android.widget.CustomRecycleAdapter;

import java.util.ArrayList;
import java.util.List;

public class RegisterCountryCodeAdapter extends CustomRecycleAdapter {
	public interface OnItemClickListener {
		void onItemClick(Country bean);
	}
	private OnItemClickListener mOnItemClickListener;
	List<Country> mData;
	public String mLastCode;
	public String mSearchId;

	public RegisterCountryCodeAdapter(Context context, OnItemClickListener listener) {
		super(context);
		mSearchId = "";
		mData = new ArrayList<Country>();
		mOnItemClickListener = listener;
	}

	@Override
	public void destroy() {
		mOnItemClickListener = null;
		mContext = null;
	}

	public void setLastCode(String lastCode) {
		mLastCode = lastCode;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			final int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.adapter_item_country, parent, false);
		return new ItemViewHolder(view);
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView mCountryName;
		TextView mCountryCode;
		ImageView mCountryState;

		public ItemViewHolder(View view) {
			super(view);
			mCountryName = (TextView) view.findViewById(R.id.country_name);
			mCountryCode = (TextView) view.findViewById(R.id.country_code);
			mCountryState = (ImageView) view.findViewById(R.id.country_code_state);
			// The icon starts hidden, and each bind sets its visibility explicitly because holders
			// are recycled between rows.
			mCountryState.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {

		if (holder instanceof ItemViewHolder) {
			final ItemViewHolder itemHolder = (ItemViewHolder) holder;
			itemHolder.mCountryName.setText(SpannableUtils.genSpannableLow(mContext,
					mData.get(position).getCountryName(), mSearchId, R.color.text_primary));
			// The country is captured per bind, so the click reports the country shown in the row
			// when it was bound.
			final Country bean = mData.get(position);
			itemHolder.mCountryCode.setText(mData.get(position).getCountryCode());
			// equals with a null mLastCode is false, so no row shows the icon until setLastCode is
			// given a code.
			if (mData.get(position).getCountryCode().equals(mLastCode)) {
				itemHolder.mCountryState.setVisibility(View.VISIBLE);
			} else {
				itemHolder.mCountryState.setVisibility(View.INVISIBLE);
			}
			itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(bean);
					}
				}
			});
		}

	}

	/**
	 * The given list is stored as is and becomes the rows that getItemCount counts. Before the
	 * first call, the count is zero from the constructor's empty list.
	 */
	public void setNewDate(List<Country> data, String searchId) {
		mSearchId = searchId;
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}
}
