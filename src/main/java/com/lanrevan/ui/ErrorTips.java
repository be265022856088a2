/*
 * A 200 dp popup that shows one error message above an anchor view; showTips shows it when hidden
 * and dismisses it when it is already showing.
 */
package com.lanrevan.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrevan.base.util.Utils;

public class ErrorTips extends PopupWindow{

	private Context context;
	private View contentView;
	
	private TextView messageView;

	
	public ErrorTips(Activity context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(Utils.getResourceId(context, "layout", "bluep_error_tips"), null);
		
		setContentView(contentView);
		setWidth(Utils.dpToPx(context, 200));
		setHeight(LayoutParams.WRAP_CONTENT);
		
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);

		
		initViews();
	}
	
	private void initViews(){
		messageView = (TextView) contentView.findViewById(Utils.getResourceId(context, "id", "tv_error_msg"));
	}
	
	public void showTips(View parent , String msg){
		if (!this.isShowing()) {
			messageView.setText(msg);
			// The message is measured unconstrained before the popup is shown, because the
			// wrap-content popup has no laid-out height yet.
			int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			messageView.measure(measureSpec, measureSpec);
			int height = messageView.getMeasuredHeight() + Utils.dpToPx(context, 35);
			
			// The x offset lines up the popup's right edge with the anchor's. The y offset lifts
			// it by the anchor height plus the text height plus 35 dp; for example, anchor 100 px,
			// text 60 px and 35 dp = 105 px give -265.
			this.showAsDropDown(parent, parent.getMeasuredWidth() - this.getWidth() , - parent.getMeasuredHeight() - height);
		}else {
			this.dismiss();
		}
	}
	
}
