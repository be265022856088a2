/*
 * Text view that replaces its background with a rounded rectangle only when XML sets both
 * showRounded and a non-zero normalColor. The rectangle uses that color, has button_corner_radius
 * on all four corners and takes its padding from the view.
 */
package com.quadara.yogrt.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadara.yogrt.android.sdk.R;

public class CustomTextView extends TextView {

  public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyFontPatch(context, attrs);
    applyButtonBackground(context, attrs);
  }

  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyFontPatch(context, attrs);
    applyButtonBackground(context, attrs);
  }

  /**
   * Built without attributes, only the empty font step runs and the background stays the default.
   */
  public CustomTextView(Context context) {
    super(context);
    applyFontPatch(context, null);
  }

  private void applyFontPatch(Context context, AttributeSet attrs) {
  }
  
  
    private void applyButtonBackground(Context context, AttributeSet attrs) {
      TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.customLinearLayout);
      if (attributes != null && attributes.length() > 0) {
        int normalColor = attributes.getColor(R.styleable.customLinearLayout_normalColor, 0);
        boolean isShouldBeRounded = attributes.getBoolean(R.styleable.customLinearLayout_showRounded, false);
        
        if (isShouldBeRounded && normalColor!=0){
          int shapeRadius = getResources().getDimensionPixelSize(R.dimen.button_corner_radius);
        
          float[] outerRadius =	new float[8];
          for(int i = 0; i <= 7 ; i++)	{
            outerRadius[i] =shapeRadius;
          }
  
          ShapeDrawable shapeDrawable = new ShapeDrawable();
          shapeDrawable.setShape(new RoundRectShape(outerRadius, null, null));
          shapeDrawable.getPaint().setColor(normalColor);
          shapeDrawable.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
          // The shape is used directly, with no state list, so there is no pressed or disabled
          // look. setBackground needs API 16 or newer.
          setBackground(shapeDrawable);
        }
      }
      
      // The TypedArray is recycled even when the rounded background is skipped.
      if (attributes!=null){
      attributes.recycle();
      }
    }

}
