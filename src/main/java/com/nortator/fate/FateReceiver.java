/*
 * Receives the repeating alarm set in Fate and posts a reminder when the GMT+8 clock reaches one
 * of three fixed minutes and that reminder is enabled. The three enable flags live in the
 * SharedPreferences file setting and are reloaded into static fields before each use, so the
 * stored values decide. setPushState lets Lua switch one reminder and writes all three back.
 */
package com.nortator.fate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FateReceiver extends BroadcastReceiver{
	
	private static void printLog(String msg) {
    	Log.e("Fate push log", msg);
    }
	public static final String key_lunch = "android_lunch";
	public static final String key_super = "android_super";
	public static final String key_pvp = "android_pvp";
	public static final String key_setting = "setting";

	/**
	 * 保存推送状态
	 */
	public static Boolean isPushLunch;
	/**
	 * These are null until first loaded. onTimer and setPushState load them from preferences
	 * first, so they are non-null when unboxed.
	 */
	public static Boolean isPushSuper;
	public static Boolean isPushPvp;
	
	/**
	 * push状态持久化
	 */
	
	private static void getPushStatesByFile(Context cntt) {
		// Missing keys default to true, so reminders stay on until switched off.
		SharedPreferences settings = cntt.getSharedPreferences(key_setting, Context.MODE_PRIVATE);
		isPushLunch = settings.getBoolean(key_lunch, true);
		isPushSuper = settings.getBoolean(key_super, true);
		isPushPvp = settings.getBoolean(key_pvp, true);
	}
	
	private static void setPushStatesByFile(Context cntt) {
		SharedPreferences settings = cntt.getSharedPreferences(key_setting, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key_lunch, isPushLunch);
		editor.putBoolean(key_super, isPushSuper);
		editor.putBoolean(key_pvp, isPushPvp);
		editor.commit();
	}

	private void onTimer(Context cntt) {
		getPushStatesByFile(cntt);
		Calendar cal = Calendar.getInstance();
		// Hour and minute are taken in GMT+8, whatever the device time zone is.
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		long now_t = System.currentTimeMillis();
		cal.setTimeInMillis(now_t);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int m = cal.get(Calendar.MINUTE);
		printLog("当前时间h:" + h + "    m:" + m);
		printLog("isLunch:" + isPushLunch + "====isSuper:" + isPushSuper + "====isPvp:" + isPushPvp);
		
		// Only an exact minute matches: lunch at 12:00, super at 18:00, pvp at 20:50. A reminder
		// is shown only if an alarm tick lands inside that minute.
		if (h == 12 && m == 0 && isPushLunch) {
			FateNotification.showDefaultNotification(cntt, FateNotification.Notification_id_lunch);
		} else if (h == 18 && m == 0 && isPushSuper) {
			FateNotification.showDefaultNotification(cntt, FateNotification.Notification_id_super);
		} else if (h == 20 && m == 50 && isPushPvp) {
			FateNotification.showDefaultNotification(cntt, FateNotification.Notification_id_pvp);
		}
	}
	
	public static void setPushState(final String buff) {
		// Uses Fate.staticFate as the context. {"type":"pvp","isPush":false} turns off the 20:50
		// reminder; an unknown type changes nothing but still rewrites the stored flags.
		getPushStatesByFile(Fate.staticFate);
		try {
			JSONObject jobj = new JSONObject(buff);
			String type = jobj.getString("type");
			Boolean isPush = jobj.getBoolean("isPush");
			printLog("setPushState:{type:" + type + ",isPush:" + isPush + "}");
			if (type.equals("lunch")) {
				isPushLunch = isPush;
				printLog("lunch:" + isPush);
			} else if (type.equals("super")) {
				isPushSuper = isPush;
				printLog("super:" + isPush);
			} else if (type.equals("pvp")) {
				isPushPvp = isPush;
				printLog("pvp:" + isPush);
			}
			setPushStatesByFile(Fate.staticFate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context cntt, Intent intt) {
		onTimer(cntt);
	}
}
