/*
 * Logging and toast helpers. getLog writes error-level logs while isOpenLog is true, and makeToast
 * shows a long toast at once. showToast hands text to a handler that shows a short toast with
 * Fate.staticFate as the context.
 */
package com.nortator.fate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

/**
 * 统一日志打印以及短提示工具
 * 
 */
public class LogUtil {
	public static boolean isOpenLog = true;

	/**
	 * 输出日志
	 * 
	 * @param object
	 */
	public static void getLog(String object) {
		if (isOpenLog) {
			Log.e("==========makeLog for Fate===========", object);
		}
	}

	/**
	 * 生成的Toast是跟随系统显示的.
	 * 
	 * @param context
	 * @param obj
	 *            是传入的字符串
	 */
	public static void makeToast(Context context, String obj) {
		Toast.makeText(context, obj, Toast.LENGTH_LONG).show();
	}

	/**
	 * 适用于Activity和Handler进行提示
	 */
	private static Handler mHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that initializes LogUtil; only
		// what 0 shows a toast.
		public void handleMessage(android.os.Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
				case 0:
					Toast.makeText(Fate.staticFate, text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * activity和handler中调用显示提示
	 * 
	 * @param text
	 *            要显示的内容
	 */
	public static void showToast(String text) {
		// What code 0 is the only one handleMessage acts on; the toast is shown on the handler's
		// thread, not the caller's.
		Message msg = mHandler.obtainMessage(0);
		msg.obj = text;
		mHandler.sendMessage(msg);
	}
}
