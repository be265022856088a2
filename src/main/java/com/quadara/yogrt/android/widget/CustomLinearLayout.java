/*
 * Linear layout that gets a state-dependent background from the customLinearLayout attributes:
 * disabled, pressed and normal colors. Each is drawn as a flat rectangle, or rounded by
 * button_corner_radius when showRounded is set. Only the constructors that take an AttributeSet
 * build this background. setBackgroundColor later swaps in a single-color background from a color
 * resource.
 */
package com.quadara.yogrt.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.LinearLayout;

import com.quadara.yogrt.android.sdk.R;

public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyButtonBackground(context, attrs);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyButtonBackground(context, attrs);
	}

	public CustomLinearLayout(Context context) {
		super(context);
	}

	private void applyButtonBackground(Context context, AttributeSet attrs) {
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.customLinearLayout);
		// Each color defaults to 0, and 0 means no layer is made for that state.
		if (attributes != null && attributes.length() > 0) {
			int selectedColor = attributes.getColor(
					R.styleable.customLinearLayout_pressedColor, 0);
			int normalColor = attributes.getColor(
					R.styleable.customLinearLayout_normalColor, 0);
			int disabledColor=attributes.getColor(
					R.styleable.customLinearLayout_disabledColor,0);
			boolean isShouldBeRounded = attributes.getBoolean(
					R.styleable.customLinearLayout_showRounded, false);

			float[] outerRadius = null;
			if (isShouldBeRounded) {
				int shapeRadius = getResources().getDimensionPixelSize(
						R.dimen.button_corner_radius);
				// RoundRectShape takes eight radii, an x and a y for each corner in turn, so every
				// corner gets the same rounding.
				outerRadius = new float[8];
				for (int i = 0; i <= 7; i++) {
					outerRadius[i] = shapeRadius;
				}
			}
			StateListDrawable stateListDrawable =null;
			if (disabledColor!=0){
				ShapeDrawable shapeDrawable = new ShapeDrawable();
				if (isShouldBeRounded) {
					shapeDrawable.setShape(new RoundRectShape(outerRadius, null,
							null));
				} else {
					shapeDrawable.setShape(new RectShape());
				}
		
				shapeDrawable.getPaint().setColor(disabledColor);
		
				// Each shape carries the layout's current padding, so once it is the background it
				// reports the same padding the view already has.
				shapeDrawable.setPadding(getPaddingLeft(), getPaddingTop(),
						getPaddingRight(), getPaddingBottom());
		
			  stateListDrawable = new StateListDrawable();
				// The order of addState matters because the first matching state wins. Disabled
				// comes before pressed, so a pressed disabled layout keeps the disabled color.
				stateListDrawable.addState(
						new int[] { -android.R.attr.state_enabled},
						shapeDrawable);
			}
			if (selectedColor != 0) {
				ShapeDrawable shapeDrawable = new ShapeDrawable();
				if (isShouldBeRounded) {
					shapeDrawable.setShape(new RoundRectShape(outerRadius, null,
							null));
				} else {
					shapeDrawable.setShape(new RectShape());
				}

				shapeDrawable.getPaint().setColor(selectedColor);

				shapeDrawable.setPadding(getPaddingLeft(), getPaddingTop(),
						getPaddingRight(), getPaddingBottom());

				if (stateListDrawable==null){
					stateListDrawable = new StateListDrawable();
				}
				stateListDrawable.addState(
						new int[] { android.R.attr.state_pressed },
						shapeDrawable);

			}

			// The wildcard layer matches every state and is added last so it cannot shadow the
			// earlier ones. It is added only for a non-zero normal color, so with only a pressed
			// color set the layout draws nothing outside the pressed state.
			if (normalColor != 0) {
				ShapeDrawable shapeDrawable = new ShapeDrawable();
				if (isShouldBeRounded) {
					shapeDrawable.setShape(new RoundRectShape(outerRadius, null,
							null));
				} else {
					shapeDrawable.setShape(new RectShape());
				}

				shapeDrawable.getPaint().setColor(normalColor);

				shapeDrawable.setPadding(getPaddingLeft(), getPaddingTop(),
						getPaddingRight(), getPaddingBottom());	
				if (stateListDrawable==null){
					stateListDrawable = new StateListDrawable();
				}
				stateListDrawable.addState(
						StateSet.WILD_CARD,
						shapeDrawable);

			}

			if (stateListDrawable!= null) {
				// API 16 and newer use setBackground; older releases use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					 setBackground(stateListDrawable);
				} else {
					setBackgroundDrawable(stateListDrawable);
				}
			}

		}

		// Recycled whether or not any attribute was present.
		if (attributes != null) {
			attributes.recycle();
		}
	}
	
	/**
	 * colorId must be a color resource id, which ContextCompat resolves to a color. The result is
	 * one wildcard layer, so any pressed or disabled look set in XML is lost.
	 */
	public void setBackgroundColor(int colorId,boolean isShouldBeRounded) {

		ShapeDrawable shapeDrawable = new ShapeDrawable();			
		float[] outerRadius = null;
		if (isShouldBeRounded) {
			int shapeRadius = getResources().getDimensionPixelSize(
					R.dimen.button_corner_radius);
			outerRadius = new float[8];
			for (int i = 0; i <= 7; i++) {
				outerRadius[i] = shapeRadius;
			}
		}
		if (isShouldBeRounded) {		
			shapeDrawable.setShape(new RoundRectShape(outerRadius, null, null));
		} else {
			shapeDrawable.setShape(new RectShape());
		}

		shapeDrawable.getPaint().setColor(ContextCompat.getColor(
				getContext(), colorId));
		shapeDrawable.setPadding(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
		
		StateListDrawable	stateListDrawable = new StateListDrawable();	
		stateListDrawable.addState(
				StateSet.WILD_CARD,
				shapeDrawable);
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(stateListDrawable);
		} else {
			setBackgroundDrawable(stateListDrawable);
		}
			
	}

}
