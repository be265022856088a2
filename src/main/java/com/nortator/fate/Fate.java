/*
 * Main game activity that exposes static entry points for Lua and sends results back to Lua global
 * functions. onCreate stores the instance in staticFate. Each static forwarder here uses it, and
 * so do the download, push and toast helpers as their context or thread target, so those calls
 * need onCreate to have run first. onCreate also schedules the repeating alarm that drives
 * FateReceiver's push checks.
 */
package com.nortator.fate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Fate extends AppActivity {

	public static Fate staticFate = null;
	
	/**
	 * 微信分享头像用图片宽度
	 */
	private final int THUMB_SIZE = 150;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		staticFate = this;

		pushInit();
		
		initTDAD();
	}
		
	/**
	 * 初始化push
	 */
	protected void pushInit() {
		// Sends a wakeup broadcast to FateReceiver starting now and then every 60000 ms; the
		// receiver decides from the clock whether to notify. The same request code and flags give
		// the same PendingIntent, so a later onCreate replaces the earlier alarm rather than
		// adding one.
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent pintent = new Intent(this, FateReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, pintent, 0);
		Calendar c = Calendar.getInstance();
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 1 * 60 * 1000, pi);
	}
	
	/**
	 * Empty hook that subclasses can fill.
	 */
	protected void initTDAD() {
	}
	
	/**
	 * 更新客户端
	 * @param buff: json
	 */
	private void onUpdateClient(final String buff) {
		// Runs on the UI thread because it shows a toast and starts an activity. A url u with
		// platform 3 opens u?platform=3 through ACTION_VIEW, and an empty url opens nothing. A
		// missing url or platform key is only printed.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject obj = new JSONObject(buff);
					String url = obj.getString("url");
					int platform = obj.getInt("platform");
					LogUtil.makeToast(getApplicationContext(), "package name:" + this.getClass().toString());
					if (url != null && !url.equals("")) {
						Uri uri = Uri.parse(url + "?platform=" + platform);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * onSetUserInfo
	 * @param buff: json
	 */
	protected void onSetUserInfo(String buff) {
		// Only checks that name (string) and lv (int) are present; the values are discarded and a
		// JSONException is printed. Subclasses can override this.
		try {
			JSONObject obj = new JSONObject(buff);
			obj.getString("name");
			obj.getInt("lv");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * 获取事务id
	 */
	private String buildTransaction(final String _key) {
		// Key "img" gives "img" followed by the current epoch millis; a null key gives the millis
		// alone.
		return _key == null ? String.valueOf(System.currentTimeMillis()) 
							: _key + System.currentTimeMillis();
	}

	/**
	 * 分享朋友圈
	 * @param buff: json
	 */
	protected void onShareWeChat(String buff) {

		// Reads title, desc, type and url only to validate them; a missing key is printed and
		// nothing is shared here.
		try {
			JSONObject jo = new JSONObject(buff);
			jo.getString("title");
			jo.getString("desc");
			jo.getString("type");
			jo.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Default value that checkSDKExit hands back to the caller.
	 */
	protected int onSDKExit() {
		return 0;
	}

	public static void updateClient(final String buff) {
		staticFate.onUpdateClient(buff);
	}

	public static void setUserInfo(final String buff) {
		staticFate.onSetUserInfo(buff);
	}

	public static void shareToWeChat(String buff) {
		staticFate.onShareWeChat(buff);
	}

	public static int checkSDKExit() {
		return staticFate.onSDKExit();
	}
	
	public static String getAndroidId() {
		return Settings.Secure.getString(staticFate.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * 反馈结果给lua
	 * @param roleId
	 * @param nickName
	 * @param accessToken
	 */
	protected static void callLuaLoginCallback(final String roleId, final String nickName, final String accessToken) {
		// Calls the Lua global directly on the calling thread, unlike DownloadHelper, which posts
		// to the GL thread. Lua receives the key spelled NikeName.
		JSONObject obj = new JSONObject();
		try {
			obj.put("NikeName", nickName);
			obj.put("RoleID", roleId);
			obj.put("accessToken", accessToken);
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKLoginSuccess", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 计费成功后通知lua改变计费状态
	 */
	protected static void callLuaPayResult(int ret) {
		// Lua receives {"payResult": ret} on the calling thread.
		JSONObject obj = new JSONObject();
		try {
			obj.put("payResult", ret);
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKPayResult", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 分享成功
	 */
	public static void callLuaShareSuccess() {
		// Passes an empty string rather than JSON.
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onShareWeChatSuccess", "");
	}
}
