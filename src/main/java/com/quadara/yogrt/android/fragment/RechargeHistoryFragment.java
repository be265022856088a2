/*
 * Shows the user's recharge history in a vertical list. onCreateView builds the list and then
 * starts a GetPayHistoryRequest with the current access token. Its callback passes the response
 * list to setData on success, or null on failure. setData swaps the adapter's backing list and
 * shows the empty view when there are no rows. The callback is unregistered in onDestroyView, and
 * the request is rebuilt and rerun each time the view is created.
 */
package com.quadara.yogrt.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.GetPayHistoryRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.TimestampUtils;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public final class RechargeHistoryFragment extends Fragment {
	private MyAdapter mAdapter;
	private View emptyView;
	private GetPayHistoryRequest mGetPayHistoryRequest;
	/**
	 * This holds the rows the adapter reads. It is null until the first result arrives, so
	 * getItemCount returns 0 until then.
	 */
	private List<GetPayHistoryRequest.Response.History> mList;
	private BaseRequest.Callback mCallback = new BaseRequest.Callback() {
		@Override
		public void onSuccess() {
			if (mGetPayHistoryRequest != null) {
				// The response data is cast to GetPayHistoryRequest.Response, and its list becomes
				// the adapter's rows.
				setData(((GetPayHistoryRequest.Response) mGetPayHistoryRequest.getResponse().getData()).list);
			}
		}

		@Override
		public void onFail(int code) {
			setData(null);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recharge_history, container, false);
		emptyView = view.findViewById(R.id.empty_view);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_history);
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		mAdapter = new MyAdapter();
		recyclerView.setAdapter(mAdapter);
		view.findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
		mGetPayHistoryRequest = new GetPayHistoryRequest();
		GetPayHistoryRequest.Request request = new GetPayHistoryRequest.Request();
		// A stored access token is required here, because a null result from getAccessToken would
		// throw on getToken.
		request.token = YogrtSdk2.getInstance().getAccessToken().getToken();
		mGetPayHistoryRequest.setRequest(request);
		mGetPayHistoryRequest.register(mCallback);
		mGetPayHistoryRequest.run();
		return view;
	}

	private void setData(List<GetPayHistoryRequest.Response.History > data) {
		if (mList == null) {
			mList = new ArrayList<>();
		} else {
			mList.clear();
		}
		// mList ends up as the passed list itself, or null after a failure. The adapter is
		// notified after the assignment so that it counts the new rows.
		mList = data;
		mAdapter.notifyDataSetChanged();
		// Both null and an empty list show the empty view. For example, three rows hide it and
		// zero rows show it.
		if (data == null || data.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		if (mGetPayHistoryRequest != null) {
			mGetPayHistoryRequest.unregister(mCallback);
		}
		super.onDestroyView();
	}

	private class MyAdapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyHolder(LayoutInflater.from(getContext()).inflate(R.layout.adapter_item_history, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof MyHolder) {
				MyHolder myHolder = (MyHolder) holder;
				GetPayHistoryRequest.Response.History history =  mList.get(position);
				// The price is turned into a string first, and getDecimalCoins formats that string
				// for display.
				myHolder.mTxtCoins.setText(Tools.getDecimalCoins(history.price + ""));
				myHolder.mTxtName.setText(history.name);
				// cts is passed to TimestampUtils.getHistoryTime to produce the displayed time
				// text.
				myHolder.mTxtTime.setText(TimestampUtils.getHistoryTime(history.cts));
			}
		}

		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		private class MyHolder extends RecyclerView.ViewHolder {
			public CustomTextView mTxtCoins;
			public CustomTextView mTxtName;
			public CustomTextView mTxtTime;

			public MyHolder(View itemView) {
				super(itemView);
				mTxtCoins = (CustomTextView) itemView.findViewById(R.id.txt_coins);
				mTxtTime = (CustomTextView) itemView.findViewById(R.id.txt_time);
				mTxtName = (CustomTextView) itemView.findViewById(R.id.txt_name);
			}
		}
	}
}
