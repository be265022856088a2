/*
 * Image view shown as its own overlay window through the WindowManager; the main constructor
 * places it at a given top-left offset and adds it. When movable, touch drags the window, release
 * snaps it half off a screen edge or keeps it inside, and a short still touch becomes a click.
 * Otherwise touches get normal ImageView handling. The snapping is bounded by the screen size,
 * less the status bar when the host activity is not fullscreen, and onDestroy removes the window.
 */
package com.quadara.yogrt.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

public class FloatView extends ImageView {
	private WindowManager mWm;
	public int mTitleHeight;
	public WindowManager.LayoutParams mParam;
	private float mTouchStartX;
	private float mTouchStartY;
	private Point sDisplaySize;
	private OnClickListener onClickListener;
	private boolean moveable;
	public float x;
	public float y;
	public float startX;
	public float startY;
	float lastX;
	float lastY;
	private long mDownTime;

	boolean isMoveing = false;

	/**
	 * @param move
	 *            this float view can be used to perform like a menu,so when you
	 *            click it,the float view does not move
	 */
	public FloatView(Context activity, int resId, int x, int y, boolean move,
			OnClickListener clickListener) {
		super(activity);
		init();
		onClickListener = clickListener;
		moveable = move;
		mWm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		mParam = new WindowManager.LayoutParams();
		mParam.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input stays with the window underneath. The no-limits layout lets
		// the window sit partly off screen, which the edge snapping relies on.
		mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParam.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		mParam.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mParam.alpha = 1;
		mParam.gravity = Gravity.LEFT | Gravity.TOP;
		mParam.x = x;
		mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		setImageResource(resId);
		setPadding(20, 20, 20, 20);
		
		sDisplaySize = new Point();
		
		int dh = 0;
		int dw = 0;
		// Landscape swaps the raw readings, so after the assignments below sDisplaySize.x is the
		// display width and sDisplaySize.y is the height less mTitleHeight in either orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    dh = mWm.getDefaultDisplay().getWidth();
		    dw = mWm.getDefaultDisplay().getHeight();
		} else {
		     dw = mWm.getDefaultDisplay().getWidth();
		     dh = mWm.getDefaultDisplay().getHeight();
		}
		boolean isfullScreen = true;
		// A context that is not an activity counts as fullscreen, so no status bar height is
		// subtracted.
		if (activity instanceof Activity) {
			WindowManager.LayoutParams wlp = ((Activity) activity).getWindow()
			.getAttributes();
			if ((wlp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				isfullScreen = true;
			} else {
				isfullScreen = false;
			}
		}

		// 如果不是全屏显示,则需要修正窗体l的大小
		if (!isfullScreen) {
			try {
				// The status bar height is read by reflection from a platform-internal dimen. Any
				// failure is printed and leaves mTitleHeight at 0.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				int statuBarHeightID = Integer.parseInt(c.getField("status_bar_height")
						.get(o).toString());
				mTitleHeight = getResources().getDimensionPixelSize(statuBarHeightID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.i("FloatView", "window heigth : " + dh);
		mParam.y = y;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sDisplaySize.x = dh;
			sDisplaySize.y = dw - mTitleHeight;
		} else {
			sDisplaySize.y = dh - mTitleHeight;
			sDisplaySize.x = dw;
		}
		setOnClickListener(clickListener);
		mWm.addView(this, mParam);
	}

	public FloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = true;

		if (!moveable) {
			return super.onTouchEvent(event);
		}

		x = event.getRawX();
		// Raw coordinates are screen based; subtracting mTitleHeight puts y in the same space as
		// the window offsets.
		y = event.getRawY() - mTitleHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The touch's offset inside the view is kept so that dragging moves the window by the
			// finger's motion instead of jumping its corner to the finger.
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			startX = event.getRawX();
			startY = event.getRawY();
			mDownTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			isMoveing = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			lastX = event.getRawX();
			lastY = event.getRawY();
			int wmX = (int) (x - mTouchStartX);
			int wmY = (int) (y - mTouchStartY);
			// For example, with a view width of 100 and a display width of 1080, a left edge
			// between 100 and 880 keeps its x and only y snaps near the top or bottom. A left edge
			// of 50 snaps to -50, and 900 snaps to 1030, leaving half the view off that side.
			if (wmX > getWidth() && wmX < sDisplaySize.x - getWidth() * 2) {// 如果x坐标在显示内容内
				if (wmY < getHeight()) {// 如果y坐标在导航栏内
					wmY = -getHeight() / 2;
					mParam.x = wmX;
					mParam.y = wmY;
				} else if (wmY >= sDisplaySize.y - getHeight() * 2) { // 如果y坐标在控制栏内
					wmY = sDisplaySize.y - getHeight() / 2;
					mParam.x = wmX;
					mParam.y = wmY;
				} else
				{
					mParam.x = wmX;
					mParam.y = wmY;
				}
			} else {// 如果x坐标在显示内容外
				if (wmX < getWidth()) {
					wmX = -getWidth() / 2;
				} else {
					wmX = sDisplaySize.x - getWidth() / 2;
				}
				if (wmY < 0) {
					wmY = 0;
				} else if (wmY > sDisplaySize.y - getHeight()) {
					wmY = sDisplaySize.y - getHeight();

				}
				mParam.x = wmX;
				mParam.y = wmY;
			}
			mWm.updateViewLayout(this, mParam);
			long t = System.currentTimeMillis() - mDownTime;
			// A release under 800 ms after the press and within 10 px of it on both axes counts as
			// a tap. While movable, this method consumes every event, so performClick is the only
			// way the click listener fires.
			if (t < 800 && Math.abs(startX - lastX) < 10
					&& Math.abs(startY - lastY) < 10) {
				performClick();
			}
			isMoveing = false;

			break;
		}

		return res;
	}

	private void updateViewPosition() { // 更新浮动窗口位置参数
		mParam.x = (int) (x - mTouchStartX);
		mParam.y = (int) (y - mTouchStartY);
		mWm.updateViewLayout(this, mParam); // 刷新显示

	}

	public void updatePosition(int x2, int y2) {
		mParam.x = x2;
		mParam.y = y2;
		mWm.updateViewLayout(this, mParam); // 刷新显示
	}

	/**
	 * The window added in the constructor stays until this removes it.
	 */
	public void onDestroy() {
		mWm.removeView(this);
	}

}
