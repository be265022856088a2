/*
 * Paints a rounded rectangle over the drawable's bounds, using a fixed corner radius given at
 * construction. With a positive padding it strokes an outline ring of that width. When the inside
 * color is non-zero it also fills the area within the ring. Otherwise it fills the whole bounds
 * with the outside color. Alpha and color filter calls have no effect.
 */
package com.quadara.yogrt.android.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedColorDrawable extends Drawable {
    private int outsideColor;
    private int insideColor;
    private int padding;

    protected float radius;

    /**
     * Corner radius in pixels, used for both x and y on every rounded rectangle drawn.
     */
    private int rounded;

    public RoundedColorDrawable(int outsideColor, int rounded) {
        this.outsideColor = outsideColor;
        this.rounded = rounded;
    }

    public RoundedColorDrawable(int outsideColor, int padding, int rounded,
            int insideColor) {
        this.insideColor = insideColor;
        this.outsideColor = outsideColor;
        this.rounded = rounded;
        this.padding = padding;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(outsideColor);

        if (padding > 0) {
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(padding);
            RectF rect = new RectF();
            // The inset is half the stroke width because the stroke straddles its path; padding 4
            // draws the line at 2, covering 0 to 4.
            rect.left = padding/2;
            rect.top = padding/2;
            rect.right = bounds.width() - padding/2;
            rect.bottom = bounds.height() - padding/2;
            canvas.drawRoundRect(rect, rounded, rounded, paint);
            
            if (insideColor != 0) {
                paint.setStyle(Style.FILL);
                paint.setColor(insideColor);
                // The fill starts where the ring's ink ends, so the two do not overlap: with
                // padding 4 it spans from 4 to the width minus 4.
                rect.left = padding;
                rect.top = padding;
                rect.right = bounds.width() - padding;
                rect.bottom = bounds.height() - padding;
                canvas.drawRoundRect(rect, rounded, rounded, paint);
            }
        } else {
            RectF rect = new RectF();
            rect.left = 0;
            rect.top = 0;
            rect.right = bounds.width();
            rect.bottom = bounds.height();
            canvas.drawRoundRect(rect, rounded, rounded, paint); 
        }
        
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }
}
