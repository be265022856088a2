/*
 * Draws a circle centred in the drawable's bounds and sized to the shorter side. With no padding
 * it is a solid disc in the outside color; with positive padding it is a ring of that width whose
 * middle can be filled with a second color. One Paint does all drawing, and the alpha and color
 * filter calls change it too.
 */
package com.quadara.yogrt.android.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CircleColorDrawable extends Drawable {
	
	
	private int insideColor;
	private int outsideColor;
	private int padding;
	protected float radius;
	protected Paint paint;
	
	public CircleColorDrawable(int outsideColor) {
		this.outsideColor = outsideColor;
		
		paint = new Paint();
		
	}
	
	public CircleColorDrawable(int outsideColor,  int padding, int insideColor_) {
		insideColor = insideColor_;
		this.outsideColor = outsideColor;	
		this.padding = padding;
		paint = new Paint();
	
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		paint.setAntiAlias(true);
		paint.setColor(outsideColor);
		
		float radius;
		// The radius is half the shorter side so the circle always fits; bounds of 200 by 120 give
		// a radius of 60.
		if (bounds.width() < bounds.height()){
			radius = bounds.width() / 2.0f;
		}
		else{
			radius = bounds.height()/ 2.0f;
		}
		if (padding > 0){
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(padding);
			// A stroke is centred on its path, so the radius is pulled in by half the width to
			// keep the ring's outer edge on the bound. padding/2 is integer division, so a padding
			// of 5 moves it in by 2.
			canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - (padding/2), paint);
			if (insideColor != 0){
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(insideColor);
				canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - padding , paint);
			}
		}
		else{
			paint.setColor(outsideColor);
			canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int i) {
		paint.setAlpha(i);
	}

	@Override
	public void setColorFilter(ColorFilter colorfilter) {
		paint.setColorFilter(colorfilter);
	}

}
