/*
 * Game activity that connects the Yogrt SDK. onCreate registers a listener and then initializes
 * the SDK, and each lifecycle step is passed to it. The static login and pay methods hop onto the
 * UI thread through staticFate to call the SDK. Login and payment results come back on the
 * listener and are passed on to the Lua callbacks on the GL thread.
 */
package com.nortator.fate;

import android.os.Bundle;
import android.util.Log;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.IYogrtListener;
import com.quadara.yogrt.android.IYogrtListenerStub;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.request.YogrtEventCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入Yogrt SDK的游戏主界面（登录、支付）
 */
public class SDKFate extends Fate {

	/**
	 * SDK回调：登录与支付结果交给lua
	 */
	private IYogrtListener mListener = new IYogrtListenerStub() {

		// Only a successful login is passed on; any other code is logged and the Lua side gets no
		// callback.
		@Override
		public void onLogin(int code, final AccessToken token) {
			printLog("onLogin code:" + code);
			if (code == YogrtEventCode.EVENT_SUCCESS.getCode()) {
				runOnGLThread(new Runnable() {
					public void run() {
						callLuaLoginCallback(token.getUid(), token.getName(), token.getToken());
					}
				});
			}
		}

		@Override
		public void onPayOrderState(final int code, String orderID, String productId, int paytype) {
			printLog("onPayOrderState code:" + code + " orderID:" + orderID + " productId:" + productId);
			// Every payment state is passed on with its code, success or not; the order and
			// product ids are only logged.
			runOnGLThread(new Runnable() {
				public void run() {
					callLuaPayResult(code);
				}
			});
		}
	};

	/**
	 * Logs at error level under the fixed tag "SDKFate", whatever the message.
	 */
	public static void printLog(String msg) {
		Log.e("SDKFate", msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is registered before init so that it is already in place when the SDK
		// starts.
		YogrtSdk2.getInstance().registerListener(mListener);
		YogrtSdk2.getInstance().init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YogrtSdk2.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		YogrtSdk2.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The SDK is told before super.onDestroy, while the activity is still valid.
		YogrtSdk2.getInstance().onDestroy(this);
		super.onDestroy();
	}

	/**
	 * 登录
	 */
	public static void login() {
		// staticFate must already be set when the game calls this; the SDK call itself is made on
		// the UI thread.
		staticFate.runOnUiThread(new Runnable() {
			public void run() {
				YogrtSdk2.getInstance().requestLogin();
			}
		});
	}

	/**
	 * 支付
	 * @param buff: json {"productId":…, "orderId":…}
	 */
	public static void pay(final String buff) {
		staticFate.runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject obj = new JSONObject(buff);
					// Example input {"productId":3,"orderId":"A1"}; org.json's getInt also accepts
					// a numeric string such as "3".
					int productId = obj.getInt("productId");
					String orderId = obj.getString("orderId");
					ProductInfo info = YogrtSdk2.getInstance().getProductInfo(productId);
					YogrtSdk2.getInstance().createOrder2(orderId, info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
