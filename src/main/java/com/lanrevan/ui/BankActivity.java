/*
 * Shows a bank card payment page in a WebView and turns its outcome into a result for
 * BlueManager.mExecuteCallback. onCreate reads the PayEntry extra, builds a query string from it
 * and from Client, and loads it against the vnbank or idbank URL chosen by the publisher. The page
 * reports through a JavaScript bridge named entry, which stays attached only while navigation
 * keeps the scheme and authority of that first URL. A handler countdown of one-second ticks stops
 * once onPageFinished sets pageLoaded, and otherwise replaces the page with a timeout message.
 */
package com.lanrevan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevan.base.log.Logger;
import com.lanrevan.base.util.Utils;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.Texts;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;

import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends Activity {
	static final int REQUEST_CODE_NONE = -1000;

	private PayEntry payEntry;

	private Button cancelButton;
	private Button completeButton;

	WebView webView;
	TextView tipsView;

	/**
	 * The timeout check looks for exactly zero, so the budget must stay a multiple of the step;
	 * 30000 / 1000 gives 30 ticks.
	 */
	private int timeoutStepMs = 1000;
	private int remainingTimeMs = 30000;
	private boolean pageLoaded = false;
	private Uri bankUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without an entry extra the activity closes before any view or timer exists; the webView
		// null check in onDestroy covers this path.
		payEntry = (PayEntry) getIntent().getExtras().getSerializable("entry");

		if (payEntry == null) {
			this.finish();
			return;
		}

		getIntent().getExtras().clear();

		setContentView(Utils.getResourceId(this, "layout", "bluep_activity_pay_bank"));
		initViews();
		LanreVan.setShowCardLoading(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Click handler for the bottom button. A user cancel with status 603 is reported only while
	 * the text still reads Cancel; once the bridge callback has set it to Back, the page just
	 * closes.
	 */
	public void backto(View v) {
		Button button = (Button) v;
		if (button.getText().toString().equals("Cancel")) {
			// throw result
			Billing billing = new Billing(this, payEntry.getCurrency(), 0, payEntry.getTransactionId());
			billing.desc = "User cancel";
			billing.setCPPayType(payEntry.getPublisher());

			try {
				billing.setPrice(Integer.parseInt(payEntry.getPrice()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			BlueManager.mExecuteCallback.onResult(14, 603, 0, billing);
		}
		this.finish();
	}

	public void refresh(View v) {
		// Removing the pending tick first keeps a single countdown chain, and the reset gives the
		// reload the full 30 seconds.
		handler.removeCallbacks(timeoutTask);
		pageLoaded = false;
		remainingTimeMs = 30000;
		webView.reload();

		Utils.showLoading(BankActivity.this, "", "");
		handler.postDelayed(timeoutTask, timeoutStepMs);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.log("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);

	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	private void initViews() {
		webView = (WebView) this.findViewById(Utils.getResourceId(this, "id", "wb_content"));
		tipsView = (TextView) this.findViewById(Utils.getResourceId(this, "id", "tv_error"));

		webView.setBackgroundColor(Color.WHITE);

		cancelButton = (Button) findViewById(Utils.getResourceId(this, "id", "btn_back"));
		completeButton = (Button) findViewById(Utils.getResourceId(this, "id", "btn_complete"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsCallback(), "entry");

		// A publisher other than vnbank or idbank leaves url empty. For vnbank with base B the
		// result is B?&productId=...&bankType=vn, because buildParams starts every pair with &.
		String param = buildParams();
		String url = "";
		// build url
		if (payEntry.getPublisher().equalsIgnoreCase("vnbank")) {
			// vnbank
			url = Client.m_BankChargeInfo.vnBankUrl + "?" + param;
		} else if (payEntry.getPublisher().equalsIgnoreCase("idbank")) {
			// idbank
			url = Client.m_BankChargeInfo.idBankUrl + "?" + param;
		}

		Log.i("LanreVan", "url :" + url);
		bankUri = Uri.parse(url);

		// load url
		Utils.showLoading(BankActivity.this, "", "");
		// The first tick is posted before loading starts, so the countdown covers the initial page
		// load.
		handler.postDelayed(timeoutTask, timeoutStepMs);

		webView.loadUrl(url);

		// set listeners
		webView.setWebChromeClient(new BlueWebChromeClient());
		webView.setWebViewClient(new BlueWebViewClient());

		cancelButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cancelButton.setTextColor(Color.GRAY);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					cancelButton.setTextColor(Color.WHITE);
				}
				// Returning false lets the click still reach the button's handler; this listener
				// only recolours the text while it is pressed.
				return false;
			}
		});
	}

	private String buildParams() {
		// Each pair starts with &; productId is appended unencoded and the other values pass
		// through Uri.encode. bankType is vn or id by publisher and is omitted for any other
		// publisher.
		StringBuilder sb = new StringBuilder();
		// product
		sb.append("&productId=" + Client.getProductId());
		// price
		sb.append("&price=").append(Uri.encode(payEntry.getPrice()));
		// promotion id
		sb.append("&promotionId=").append(Uri.encode(Client.getPromotionId()));
		// trans id
		sb.append("&transactionId=" + Uri.encode(payEntry.getTransactionId()));
		// props name
		sb.append("&propsName=" + Uri.encode(payEntry.getPropsName()));
		// msisdn
		sb.append("&msisdn=" + Uri.encode(payEntry.getMsisdn()));
		// customer id
		sb.append("&customerId=" + Uri.encode(payEntry.getCustomId()));

		// bank info
		if (payEntry.getPublisher().equalsIgnoreCase("vnbank")) {
			// vnbank
			sb.append("&bankType=vn");
		} else if (payEntry.getPublisher().equalsIgnoreCase("idbank")) {
			// idbank
			sb.append("&bankType=id");
		}

		return sb.toString();
	}

	@Override
	public void finish() {
		Utils.dismissLoading();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(timeoutTask);
		if (webView != null) {
			webView.clearCache(true);
		}
		LanreVan.setShowCardLoading(false);
		Utils.dismissLoading();
	}

	class JsCallback {
		/**
		 * Page script calls this on a WebView background thread, so the button text change goes
		 * through runOnUiThread while the result is sent from the calling thread.
		 */
		@JavascriptInterface
		public void callback(String res) {
			BankActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					cancelButton.setText("Back");
				}
			});

			Billing billing = new Billing(BankActivity.this, payEntry.getCurrency(), 0, payEntry.getTransactionId());
			billing.setCPPayType(payEntry.getPublisher());
			try {
				billing.setPrice(Integer.parseInt(payEntry.getPrice()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// 拆包
			JSONObject obj = null;
			// Stays 405 when res is not JSON or has no status; a JSONException also sets desc to
			// mark the parse error.
			int result = 405;
			try {
				obj = new JSONObject(res);
				if (obj.has("status")) {
					result = obj.getInt("status");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (obj != null) {
					try {
						result = Integer.parseInt(obj.getString("status"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				billing.desc = "parse result status error";
			}
			BlueManager.mExecuteCallback.onResult(14, result, 0, billing);
		}
	}

	class BlueWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			WebView.HitTestResult hit = view.getHitTestResult();
			// intercept url

			// only the bank's own pages may report through the bridge
			Uri page = Uri.parse(String.valueOf(url));
			// Only pages with the same scheme and encoded authority as bankUri get the entry
			// bridge; navigating anywhere else removes it before the page loads.
			if (TextUtils.equals(page.getScheme(), bankUri.getScheme()) && TextUtils.equals(page.getEncodedAuthority(), bankUri.getEncodedAuthority())) {
				webView.addJavascriptInterface(new JsCallback(), "entry");
			} else {
				webView.removeJavascriptInterface("entry");
			}
			// With no hit test result the URL is loaded in this WebView and consumed; otherwise
			// default handling applies.
			if (!TextUtils.isEmpty(url) && hit == null) {
				view.loadUrl(url);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.log("page load finished:" + url);
			Utils.dismissLoading();
			// The next countdown tick sees this flag and ends the chain without a timeout message.
			pageLoaded = true;
			super.onPageFinished(view, url);
		}
	}

	class BlueWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}

	}

	/**
	 * Created with the activity on the main thread, so timeoutTask also runs there.
	 */
	Handler handler = new Handler();
	Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Each tick either ends the chain, once the page has loaded or the budget is zero,
				// or takes one step off and reposts itself. Starting from 30000, zero is reached
				// 30 ticks later; if no page has finished by then, the loading dialog closes and
				// the web view is hidden behind the complete button and the timeout text.
				if (remainingTimeMs == 0 || pageLoaded) {
					if (remainingTimeMs == 0 && !pageLoaded) {
						remainingTimeMs = 30000;

						Utils.dismissLoading();

						Utils.showMessage(BankActivity.this, Texts.get((byte) 9));

						BankActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								completeButton.setVisibility(View.VISIBLE);
								webView.setVisibility(View.GONE);
								tipsView.setText("Server time out");

							}
						});
					}
				} else {
					remainingTimeMs -= timeoutStepMs;
					handler.postDelayed(this, timeoutStepMs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private long lastBackPressTime;

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the previous one closes the page, reporting a cancel
		// only while the button reads Cancel. An earlier press steps back in web history from
		// cache and shows a hint. The first press never qualifies, because lastBackPressTime
		// starts at zero.
		if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
			// cancel
			if (cancelButton.getText().toString().equals("Cancel")) {
				// throw result
				Billing billing = new Billing(BankActivity.this, payEntry.getCurrency(), 0, payEntry.getTransactionId());
				billing.desc = "User cancel";
				billing.setCPPayType(payEntry.getPublisher());

				try {
					billing.setPrice(Integer.parseInt(payEntry.getPrice()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				BlueManager.mExecuteCallback.onResult(14, 603, 0, billing);
			}

			this.finish();
			super.onBackPressed();
		} else {
			if (webView.canGoBack()) {
				// The cache-first mode shows the stored page instead of reloading it;
				// shouldOverrideUrlLoading restores LOAD_DEFAULT on the next link.
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webView.goBack();
			}
			Toast.makeText(this, "back press again quit this page in 2 seconds. ", Toast.LENGTH_SHORT).show();
		}
		lastBackPressTime = System.currentTimeMillis();
	}
}
