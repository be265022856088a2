package com.quadara.yogrt.android.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class CustomRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected Context mContext;

	public CustomRecycleAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Drop the listeners and the context once the owner is destroyed
	 */
	public abstract void destroy();
}
