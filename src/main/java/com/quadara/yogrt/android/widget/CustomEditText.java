/*
 * An EditText subclass whose three constructors only pass their arguments to the parent, adding no
 * behaviour. The forms that take attributes let it be inflated from layout XML.
 */
package com.quadara.yogrt.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context) {
		super(context);
	}
}
