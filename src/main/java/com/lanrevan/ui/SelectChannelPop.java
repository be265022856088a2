/*
 * Pops up a centred list of payment channels and passes the chosen one to an OnSelectItemListener.
 * The constructor dims the host activity window to half alpha, and the dismiss listener restores
 * full alpha, so any way of closing undoes it: a row tap, the close button, a second
 * showPopupWindow call or an outside touch. The list height comes from the first row's measured
 * height, and the entry equal to publisher is preselected, else the first row.
 */
package com.lanrevan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrevan.base.util.Utils;
import com.lanrevan.data.Texts;

import java.util.List;

public class SelectChannelPop extends PopupWindow{
	
	private Context context;
	private View contentView;
	
	private TextView titleView;
	private ImageView closeButton;
	private ListView listView;
	
	private OnSelectItemListener listener;
	
	private ChannelAdapter adapter;
	
	// param
	private List<String> channels;
	private String publisher;
	
	
	/**
	 * channels must hold at least one entry, because initViews builds and measures row 0.
	 */
	public SelectChannelPop(Activity context ,String publisher , List<String> channels) {
		this.context = context;
		this.publisher = publisher;
		this.channels = channels;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(Utils.getResourceId(context, "layout", "bluep_pay_list"), null);
		
		setContentView(contentView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		backgroundAlpha(context, 0.5f);
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});
		
		initViews(context);
	}
	
	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		// Sets alpha on the whole activity window, not on the popup.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
	
	
	private void initViews(Activity context){
		titleView = (TextView) contentView.findViewById(Utils.getResourceId(context, "id", "tv_title"));
		closeButton = (ImageView) contentView.findViewById(Utils.getResourceId(context, "id", "btn_close"));
		listView = (ListView) contentView.findViewById(Utils.getResourceId(context, "id", "listview"));
		
		// calculator listview height
		int maxHeight = Utils.getScreenHeight(context) * 2 / 3;
		
		// set tittle
		titleView.setText(Texts.get((byte)42));

		adapter = new ChannelAdapter(channels, context);
		listView.setAdapter(adapter);
		
		// Row 0 is measured with unspecified specs and its height times the count estimates the
		// full list. With 70 px rows and 30 channels this gives 2100 px, above the 1280 px cap on
		// a 1920 px screen, so the list is fixed at 1280 px and scrolls; 10 channels give 700 px
		// and wrap content.
		View view = adapter.getView(0, null, listView);
		view.measure(0, 0);
		int height = view.getMeasuredHeight() * channels.size();
		if (height > maxHeight) {
			// fix max height
			LayoutParams lp = listView.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = maxHeight;
			listView.setLayoutParams(lp);
		}else{
			LayoutParams lp = listView.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			listView.setLayoutParams(lp);
		}
		
		// indexOf returns the first match, so with duplicate names only the first one is marked.
		if (channels.contains(publisher)) {
			adapter.setSelectItem(channels.indexOf(publisher));
			adapter.notifyDataSetInvalidated();
		}else{
			adapter.setSelectItem(0);
			adapter.notifyDataSetInvalidated();
		}
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The mark moves to the tapped row, any listener gets that row's string, and
				// dismissing also restores the window alpha.
				adapter.setSelectItem(position);
				adapter.notifyDataSetInvalidated();
				if (listener != null) {
					listener.onSelectItem((String)adapter.getItem(position));
				}
				dismiss();
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectChannelPop.this.dismiss();
			}
		});
	}
	
	/**
	 * The first call centres the popup in the parent's window; a call while it is showing
	 * dismisses it.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}

	interface OnSelectItemListener {
		public void onSelectItem(String channel);
	}

	public void setOnSelectItemListener(OnSelectItemListener listener) {
		this.listener = listener;
	}
	
	class ChannelAdapter extends BaseAdapter {
		/**
		 * -1 means no row is marked until setSelectItem runs.
		 */
		private int selectedPosition = -1;
		private List<String> channelList;
		private Context context;

		public ChannelAdapter(List<String> data, Context context) {
			this.channelList = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return channelList.size();
		}

		@Override
		public Object getItem(int position) {
			return channelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated only when no recycled view is offered; a recycled row reuses the
			// ViewHolder in its tag, so each field below must be set on every call.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(Utils.getResourceId(context, "layout", "bluep_item_channel2"), null);
				viewHolder.iv_channel_icon = (ImageView) convertView.findViewById(Utils.getResourceId(context, "id", "iv_channel_icon"));
				viewHolder.tv_channel_name = (TextView) convertView.findViewById(Utils.getResourceId(context, "id", "tv_channel_name"));
				viewHolder.iv_selected = (ImageView) convertView.findViewById(Utils.getResourceId(context, "id", "iv_selected"));
				viewHolder.divider = convertView.findViewById(Utils.getResourceId(context, "id", "divider"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String channel = channelList.get(position);
			// The icon resource is bluep_icon_ plus the lower-cased channel, for example VNBANK
			// looks up bluep_icon_vnbank.
			viewHolder.iv_channel_icon.setImageResource(Utils.getResourceId(context, "drawable", "bluep_icon_" + channel.toLowerCase()));
			viewHolder.tv_channel_name.setText(Utils.getChannelName(channel));

			if (position == selectedPosition) {
				viewHolder.iv_selected.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_selected.setVisibility(View.GONE);
			}
			// The last row hides its divider so the list does not end with a line.
			if (position == channelList.size() - 1) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				viewHolder.divider.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Only stores the position; the callers here follow with notifyDataSetInvalidated so the
		 * rows redraw.
		 */
		public void setSelectItem(int selectItem) {
			this.selectedPosition = selectItem;
		}

		class ViewHolder {
			public ImageView iv_channel_icon;
			public TextView tv_channel_name;
			public ImageView iv_selected;
			public View divider;
		}
	}
	
	
}
