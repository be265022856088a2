/*
 * Clickable text span that draws its text bold, in a fixed color and without underline, and passes
 * clicks to an optional listener; with a null listener a click does nothing.
 */
package com.quadara.yogrt.android.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan{
	private OnSpanClickListener mListener;
	private int mColor;
	
	public interface OnSpanClickListener{
		void onClick();
	}

	public ClickSpan(OnSpanClickListener listener, int color) {
		mListener = listener;
		mColor = color;
	}
	
	public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(mColor);
        ds.setFakeBoldText(true);
    }
	
	@Override
	public void onClick(View widget) {
		if (mListener != null){
			mListener.onClick();
		}
	}
	

}
