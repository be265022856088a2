/*
 * Paints a bitmap through a BitmapShader onto a circle, so the circle shows the middle of the
 * picture. onBoundsChange recomputes the shader's matrix whenever the bounds change, and draw only
 * fills a circle of the matching radius with that paint. Alpha and colour filter are applied to
 * the same paint.
 */
package com.quadara.yogrt.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap cropped to fill the bounds' centred circle, inset by padding
 */
public class CircleBitmapDrawable extends Drawable {

	private Bitmap bitmap;
	private int padding;
	private Paint paint;
	private BitmapShader shader;
	private Matrix matrix;

	public CircleBitmapDrawable(Bitmap bitmap, int padding) {
		this.bitmap = bitmap;
		this.padding = padding;
		// With CLAMP, edge pixels repeat beyond the bitmap. The scaling below keeps the circle
		// inside the scaled picture, so that area is not shown.
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		matrix = new Matrix();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// scale the bitmap to cover the circle and centre it
		float diameter = Math.min(bounds.width(), bounds.height()) - padding * 2;
		// For example, with 100x100 bounds and padding 10 the diameter is 80. A 200x400 bitmap
		// then scales by 0.4 to 80x160 and is shifted by (10, -30). The circle of radius 40 at
		// (50, 50) therefore lies fully on the picture, which overflows only vertically.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2.0f,
				bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2.0f);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Half of the diameter used in onBoundsChange. The two formulas must stay in step, or the
		// circle would show clamped edges.
		float radius = Math.min(bounds.width(), bounds.height()) / 2.0f - padding;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
	}

	/**
	 * The intrinsic size is the bitmap's unscaled size, padding not included.
	 */
	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getOpacity() {
		// Translucent, because the area outside the circle is left undrawn.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}
}
