/*
 * Implements the SDK's single entry point: one process-wide instance holds the app context, the
 * current activity, the access token, the server config and the product list, and forwards
 * host-app calls to Yogrt2Activity screens or to listeners. Most public actions first pass through
 * init(Runnable). It loads the app token from manifest metadata, restores the saved token, config
 * and products from SharedPref, fires the product and config requests, and then runs the given
 * action on the main thread. Once a config exists, initLocalConfig sets up Facebook, Adjust, Umeng
 * and the payment client a single time. Results from other screens arrive through the
 * INotifyChangeListener field, which updates shared state and relays them to each registered
 * IYogrtListener, so callers must call init(Activity) and the onResume/onPause hooks to keep the
 * current activity set.
 */
package com.quadara.yogrt.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.entity.ApplicationConfig;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.GetProductListRequest;
import com.quadara.yogrt.android.request.GetSdkConfigRequest;
import com.quadara.yogrt.android.request.LoginRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.Logger;
import com.quadara.yogrt.android.utils.PayUtils;
import com.quadara.yogrt.android.widget.FloatView;
import com.lanrevan.data.PriceNode;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.Client;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YogrtSdk2 implements IYogrtService {
    private static final String TAG = YogrtSdk2.class.getSimpleName();
    private String mAppToken;
    /**
     * Created eagerly when the class loads; getInstance only rebuilds it after onDestroy has set
     * it to null.
     */
    private static YogrtSdk2 mInstance = new YogrtSdk2();
    private AccessToken mAccessToken;
    private Context mApplicationContext;
    private Application mApplication;
    private List<IYogrtListener> mListeners;
    private ApplicationConfig mConfigs;
    private List<ProductInfo> mProductList;
    private List<ProductInfo> mCurrentPriceList;
    private List<String> mProductListPrice;
    private boolean mHaveInitAppFlyer = false;
    /**
     * Static and cleared in onPause and onDestroy, so it is non-null only while a host activity is
     * resumed or has just been passed to init; calls that open screens pass whatever it holds at
     * that moment.
     */
    private static Activity mActivity;
    /**
     * Bound to the main looper so postMainRunnable can move work from request callbacks onto the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set at the end of the first full init(Runnable) pass, even when no config was loaded; later
     * calls without a config then only post their action.
     */
    private boolean isInit = false;
    /**
     * Guards initLocalConfig so the third-party setups run once per instance.
     */
    private boolean setlocalConfig = false;
    private FloatView mYogrtBtn;
    private FloatView mProfileBtn;
    private FloatView mMoreBtn;
    /**
     * Filled from the payment client's country once its init completes; it stays 0 until then,
     * which checkProductCountry handles through its default case.
     */
    private int mCountryCode = 0;
    /**
     * Defaults to true, so the first init(Runnable) pass builds the float views.
     */
    private boolean popEnable = true;
    /**
     * When true, listeners see every non-ATM product and createOrder2 may use the second order
     * screen; when false, only Google-type products are offered.
     */
    private boolean mThirdPayEnable = false;

    /**
     * Debug override: while mDebug is on, mDebugCountry replaces mCountryCode in the product
     * request and in the currency filter.
     */
    private boolean mDebug = false;
    private int mDebugCountry = 62;

    /**
     * Acts only on a real change. Enabling builds the float views when none exist and an activity
     * is known; otherwise it shows just the main button with the two extra buttons collapsed.
     * Disabling hides all three. The flag is stored even when no views exist.
     */
    public void setPopEnable(boolean enable) {
        if (popEnable != enable) {
            if (enable) {
                // With neither a view nor an activity, only the flag changes here.
                if (mYogrtBtn == null && mActivity != null)
                    initFloatView(mActivity);
                else if (mYogrtBtn != null) {
                    mYogrtBtn.setVisibility(View.VISIBLE);
                    mProfileBtn.setVisibility(View.GONE);
                    mMoreBtn.setVisibility(View.GONE);
                }
            } else {
                if (mYogrtBtn != null) {
                    mYogrtBtn.setVisibility(View.GONE);
                    mProfileBtn.setVisibility(View.GONE);
                    mMoreBtn.setVisibility(View.GONE);
                }
            }
            popEnable = enable;
        }
    }

    /**
     * Reuses the current token object, changed in place, or makes a fresh AccessToken if none is
     * held. It sets the uid and hands the token to setToken, which stores it and notifies
     * listeners.
     */
    public void bindUser(String uid){
        AccessToken accessToken = mAccessToken;
        if (mAccessToken == null){
            accessToken = new AccessToken();
        }
        accessToken.setUid(uid);
        setToken(accessToken);
    }

    /**
     * Clears the token through setToken, which writes an empty string and sends
     * onTokenChange(null); unlike requestLogout, it sends no onLogout.
     */
    public void unbindUser(){
        setToken(null);
    }

    /**
     * Returns the eager instance; the locked check only rebuilds it after onDestroy has cleared
     * the static.
     */
    public static YogrtSdk2 getInstance() {
        if (mInstance == null) {
            synchronized (YogrtSdk2.class) {
                if (mInstance == null) {
                    mInstance = new YogrtSdk2();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void init(Activity activity) {
        // Only a call made while no config is loaded records the activity, application and context
        // and starts init with no follow-up action; logging is set up on every call.
        if (mConfigs == null) {
            mActivity = activity;
            mApplication = activity.getApplication();
            mApplicationContext = activity.getApplicationContext();
            init((Runnable) null);
        }
        Logger.initLogEnabled(activity);
    }

    @Override
    public void requestLogin() {
        // A held token gives each listener an immediate success callback; without one, the login
        // screen opens on the current activity.
        if (getAccessToken() != null) {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.onLogin(YogrtEventCode.EVENT_SUCCESS.getCode(), getAccessToken());
                }
            }
        } else {
            Yogrt2Activity.requestLogin(mActivity);
        }
    }

    @Override
    public void requestLogout() {
        // Clears the in-memory token, signs off the analytics profile and deletes the stored token
        // before telling each listener; unlike setToken(null), it sends no onTokenChange.
        mAccessToken = null;
        MobclickAgent.onProfileSignOff();
        SharedPref.remove("accesstoken_v2", mApplicationContext);
        if (mListeners != null) {
            for (IYogrtListener listener : mListeners) {
                listener.onLogout(YogrtEventCode.EVENT_SUCCESS.getCode());
            }
        }
    }

    @Override
    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public void getProductInfos() {
        // With no product list yet, init runs first and then requests the list; a cached list goes
        // back at once, whole to onGetProductList and filtered to onGetProductList2.
        if (mProductList == null) {
            init(new Runnable() {
                @Override
                public void run() {
                    doRequestProductsList();
                }
            });
        } else {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.onGetProductList(YogrtEventCode.EVENT_SUCCESS.getCode(), mProductList);
                    listener.onGetProductList2(YogrtEventCode.EVENT_SUCCESS.getCode(), getFilterCoinTypeList(mProductList));
                }
            }
        }
    }


    @Override
    public void createOrder(final String orgineId, final ProductInfo product) {
        // A null product is logged and dropped without any listener callback.
        if (product == null) {
            Logger.e(TAG, "createOrder product is null!");
            return;
        }
        // login runs the order screen only when a token exists; otherwise it starts login, and
        // this order request is not replayed afterwards.
        login(new Runnable() {
            @Override
            public void run() {
                Yogrt2Activity.createOrder(mActivity, orgineId, product);
            }
        });
    }

    @Override
    public void createOrder2(final String orgineId, final ProductInfo info) {
        if (info == null) {
            Logger.e(TAG, "createOrder product is null!");
            return;
        }
        login(new Runnable() {
            @Override
            public void run() {
                // The plain order screen is used when third-party pay is off or when only one
                // product has this Google product ID; otherwise the second screen is opened with
                // only the Google product ID.
                if (!mThirdPayEnable || isOnlyOnePay(info))
                    Yogrt2Activity.createOrder(mActivity, orgineId, info);
                else
                    Yogrt2Activity.createOrder2(mActivity, orgineId, info.getGoogleProductID());
            }
        });
    }

    @Override
    public void shareImage(final String filePath) {
        init(new Runnable() {
            @Override
            public void run() {
                // If init ended without a config, each listener gets a config error with a null
                // url instead of the share screen.
                if (mConfigs == null) {
                    if (mListeners != null) {
                        for (IYogrtListener l : mListeners) {
                            l.onShareImage(YogrtEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
                        }
                    }
                    return;
                }
                Yogrt2Activity.shareImage(mActivity, filePath);
            }
        });
    }

    @Override
    public void shareLink(final String link) {
        init(new Runnable() {
            @Override
            public void run() {
                // Same config check as shareImage, reported through onShareLinkResule.
                if (mConfigs == null) {
                    if (mListeners != null) {
                        for (IYogrtListener l : mListeners) {
                            l.onShareLinkResule(YogrtEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
                        }
                    }
                    return;
                }
                Yogrt2Activity.shareLink(mActivity, link);
            }
        });
    }

    @Override
    public void inviteFriends(final String appLink, final String imageUrl) {
        init(new Runnable() {
            @Override
            public void run() {
                // Same config check, reported through the listeners' inviteFriends callback.
                if (mConfigs == null) {
                    if (mListeners != null) {
                        for (IYogrtListener l : mListeners) {
                            l.inviteFriends(YogrtEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
                        }
                    }
                    return;
                }
                Yogrt2Activity.inviteFriends(mActivity, appLink, imageUrl);
            }
        });
    }

    @Override
    public void registerListener(IYogrtListener listener) {
        // The list is created lazily; adding the same listener twice makes it get every event
        // twice, and unregister removes one occurrence.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(IYogrtListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onPause(Activity activity) {
        // Float views are torn down only when the activity is finishing; mActivity is cleared on
        // every pause, so screen-opening calls made while paused pass null.
        if (activity.isFinishing()) {
            unInitFloatView();
        }
        MobclickAgent.onPause(activity);
        Adjust.onPause();
        mActivity = null;
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
        MobclickAgent.onResume(activity);
        Adjust.onResume();
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Exits the payment client and drops the static instance, so the next getInstance builds a
        // new one with no config, token or listeners.
        Client.exit();
        mActivity = null;
        mInstance = null;
        Yogrt2ActivityCycle.destroy();
    }

    private void initLocalConfig() {
        // Reads the Facebook ID, Umeng key and app name from mConfigs, so each caller checks that
        // a config is loaded first.
        if (!setlocalConfig) {
            Logger.i(TAG, "initLocalConfig ");
            FacebookSdk.setApplicationId(mConfigs.getFacebookID());
            FacebookSdk.sdkInitialize(mApplicationContext);
            AppEventsLogger.activateApp(mApplicationContext);
            initAdjust(mApplication);
            // initLanreVan needs a current activity; if none is set now, the payment client and
            // the country code are never set up, because setlocalConfig becomes true below anyway.
            initLanreVan();
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(mApplicationContext, mConfigs.getUmengKey(), mConfigs.getAppName());
            MobclickAgent.startWithConfigure(config);
            mHaveInitAppFlyer = true;
            new Yogrt2ActivityCycle().resultServerOrderCacheFinalState(mApplicationContext);
            // Removes any value under the "accesstoken" key; init only ever reads
            // "accesstoken_v2".
            SharedPref.remove("accesstoken", mApplicationContext);
            setlocalConfig = true;
            // Adjust.onResume normally comes from onResume; if an activity is already resumed when
            // this setup runs, it is sent here because that call has already passed.
            if (mActivity != null) {
                Adjust.onResume();
            }
        }
    }

    private void initAdjust(Application application) {
        // The Adjust app token is taken from the config's appsflyerChannel field.
        final String appToken = mConfigs.getAppsflyerChannel();
        String environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        LogLevel logLevel = LogLevel.DEBUG;
        // Debuggable builds use the sandbox environment with DEBUG logging; other builds use
        // production with VERBOSE logging.
        if (!isDebug(application)) {
            Log.e(TAG, "initAdjust: ENVIRONMENT_PRODUCTION");
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            logLevel = LogLevel.VERBOSE;
        }
        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        config.setLogLevel(logLevel);
        Adjust.onCreate(config);
    }

    private boolean isDebug(Application application) {
        boolean isDebug = false;
        try {
            // Tests FLAG_DEBUGGABLE in the application flags; any exception leaves false, so the
            // production branch is taken.
            isDebug = (0 != (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebug;
    }

    // Drops products priced in another currency than the current country's; Google Play products are always kept
    private void checkProductCountry() {
        // Country 62 maps to IDR, 84 to VND and 66 to THB, and anything else, including 0, to IDR.
        // For example, with country 84 a non-Google product whose country is "IDR" is removed,
        // while a Google product stays whatever its country.
        int country = mCountryCode;
        if (mDebug)
            country = mDebugCountry;
        if (country == 0)
            Logger.e(TAG, "country code is null");
        String currency;
        switch (country) {
            case 62:
                currency = "IDR";
                break;
            case 84:
                currency = "VND";
                break;
            case 66:
                currency = "THB";
                break;
            default:
                currency = "IDR";
                break;
        }
        if (mProductList != null) {
            // Removes items in place through the iterator, so anyone holding the mProductList
            // reference sees the shortened list.
            Iterator<ProductInfo> iterator = mProductList.iterator();
            while (iterator.hasNext()) {
                ProductInfo info = iterator.next();
                if (!info.getCountry().equals(currency) && info.getType() != PayUtils.PAY_TYPE_GOOGLE) {
                    iterator.remove();
                }
            }

        }
    }

    /**
     * Builds a new list that keeps the first product for each Google product ID; a null or empty
     * input gives an empty list. Example: A(Google, g1), B(other, g1), C(ATM, g2) gives [A] with
     * third-party pay off (Google only), and also [A] with it on, because B repeats g1 and ATM
     * products are excluded.
     */
    private List<ProductInfo> getFilterCoinTypeList(List<ProductInfo> list) {
        // Locks on the class object, the same lock getInstance uses for creation.
        synchronized (YogrtSdk2.class) {
            List<String> priceList = new ArrayList<>();
            List<ProductInfo> productList = new ArrayList<>();
            if (list != null && list.size() > 0) {
                for (ProductInfo productInfo : list) {
                    if (!mThirdPayEnable) {
                        if (productInfo.getType() == PayUtils.PAY_TYPE_GOOGLE &&
                                (!priceList.contains(productInfo.getGoogleProductID()))) {
                            priceList.add(productInfo.getGoogleProductID());
                            productList.add(productInfo);
                        }
                    } else {
                        if (productInfo.getType() != PayUtils.PAY_TYPE_ATM &&
                                !priceList.contains(productInfo.getGoogleProductID())) {
                            priceList.add(productInfo.getGoogleProductID());
                            productList.add(productInfo);
                        }
                    }
                }
            }
            return productList;
        }
    }

    /**
     * True when at most one product in mProductList has this Google product ID, or when there is
     * no list; the scan stops at the second match.
     */
    private boolean isOnlyOnePay(ProductInfo info) {
        if (mProductList != null) {
            int count = 0;
            for (ProductInfo productInfo : mProductList) {
                if (info.getGoogleProductID().equals(productInfo.getGoogleProductID())) {
                    count++;
                    if (count > 1)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns 0 until the payment client's init has completed.
     */
    public int getCountyCode() {
        return mCountryCode;
    }

    private void initLanreVan() {
        if (mConfigs != null && mActivity != null) {
            String bluepaykey = mConfigs.getLanrevanKey();
            // The config's lanrevan ID is parsed with Integer.valueOf, so a non-numeric value
            // throws NumberFormatException here.
            Client.setRefInfo("en", bluepaykey, Integer.valueOf(mConfigs.getLanrevanID()), "1000", new ArrayList<PriceNode>());
            Client.init(mActivity, new BlueInitCallback() {
                @Override
                public void initComplete(String message, String countryName) {
                    // The country is read from the client's static field once its init reports
                    // completion.
                    mCountryCode = Client.CONTRY_CODE;
                    // the kept list, whole: it may have come (and been cut to the default country) before the country was known
                    mProductList = JSONUtils.fromJsonList(SharedPref.read("applicationProducts", mApplicationContext), ProductInfo.class);
                    checkProductCountry();
                }
            });
        }
    }

    /**
     * Follows one of three paths: with a config, finish the local setup and run the action; after
     * an earlier pass without a config, just run the action; otherwise do the full first pass. In
     * the full pass the action can run twice: once right away if a cached config is found, and
     * again when the config request succeeds or fails.
     */
    private void init(Runnable runnable) {
        if (mConfigs != null) {
            initLocalConfig();
            postMainRunnable(runnable);
            return;
        }
        if (isInit) {
            postMainRunnable(runnable);
            return;
        }
        getUniqueId();
        try {
            PackageManager packageManager = mApplicationContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mApplicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // The app token comes from the manifest meta-data key yogrt_app_token and is copied to
            // storage only when non-empty.
            mAppToken = applicationInfo.metaData.getString("yogrt_app_token");
            if (!TextUtils.isEmpty(mAppToken)) {
                SharedPref.write("yogrt_app_token", mAppToken, mApplicationContext);
            }
            Logger.i("YogrtSDK", "appToken:" + mAppToken);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Set up with the context before the requests below are built and run.
        BaseRequest.init(mApplicationContext);
        String accessToken = SharedPref.read("accesstoken_v2", mApplicationContext);
        if (!TextUtils.isEmpty(accessToken)) {
            try {
                // A malformed stored token is ignored, which leaves the user logged out.
                mAccessToken = new Gson().fromJson(accessToken, AccessToken.class);
            } catch (JsonSyntaxException ignored) {
            }
        }
        String applicationConfig = SharedPref.read("applicationConfig", mApplicationContext);
        if (!TextUtils.isEmpty(applicationConfig)) {
            // A cached config lets the third-party setups and the action run before the network
            // answers.
            mConfigs = JSONUtils.fromJson(applicationConfig, ApplicationConfig.class);
            initLocalConfig();
            postMainRunnable(runnable);
            Logger.e(TAG, applicationConfig);
        }
        // Sent before the cached list is read and while isInit is still false, so the config-error
        // shortcut in doRequestProductsList cannot fire. Unless debug is on, the country sent is
        // still 0 at this point.
        doRequestProductsList();
        String products = SharedPref.read("applicationProducts", mApplicationContext);
        if (!TextUtils.isEmpty(products)) {
            // The cached list is not filtered by country here.
            mProductList = JSONUtils.fromJsonList(products, ProductInfo.class);
        }
        GetSdkConfigRequest getSdkConfigRequest = new GetSdkConfigRequest();
        getSdkConfigRequest.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                // Local setup runs only if a config is present by the time the request succeeds.
                if (mConfigs != null) {
                    initLocalConfig();
                }
                postMainRunnable(runnable);

            }

            @Override
            public void onFail(int code) {
                postMainRunnable(runnable);
            }
        });
        getSdkConfigRequest.run();
        // The float views are built with the current activity as their context.
        if (popEnable) {
            initFloatView(mActivity);
        }
        // Marking the pass done makes later calls without a config skip straight to posting their
        // action.
        isInit = true;
    }

    private void doRequestProductsList() {
        // After a first init that produced no config, each listener gets a config error and no
        // request is sent; before init, or once a config exists, the request goes out.
        if (mConfigs == null && isInit && mListeners != null) {
            for (IYogrtListener l : mListeners) {
                l.onGetProductList(YogrtEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
                l.onGetProductList2(YogrtEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
            }
            return;
        }
        GetProductListRequest request = new GetProductListRequest();
        GetProductListRequest.Request requestData = new GetProductListRequest.Request();
        // The country is sent as a decimal string, "0" while the payment client has not reported
        // one.
        if (mDebug)
            requestData.country = String.valueOf(mDebugCountry);
        else
            requestData.country = String.valueOf(mCountryCode);
        request.setRequest(requestData);
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                // Listeners get whatever mProductList holds when the callback fires, whole and
                // filtered.
                if (mListeners != null) {
                    for (IYogrtListener listener : mListeners) {
                        listener.onGetProductList(YogrtEventCode.EVENT_SUCCESS.getCode(), mProductList);
                        listener.onGetProductList2(YogrtEventCode.EVENT_SUCCESS.getCode(), getFilterCoinTypeList(mProductList));
                    }
                }
            }

            @Override
            public void onFail(int code) {
                if (mListeners != null) {
                    for (IYogrtListener listener : mListeners) {
                        // On failure, listeners still get any cached list, but with the failure
                        // code.
                        if (mProductList != null) {
                            listener.onGetProductList(code, mProductList);
                            listener.onGetProductList2(code, getFilterCoinTypeList(mProductList));
                        } else {
                            listener.onGetProductList(code, null);
                            listener.onGetProductList2(code, null);
                        }
                    }
                }
            }
        });
        request.run();
    }


    private void unInitFloatView() {
        // The views are destroyed only when all three exist; the fields are cleared either way so
        // they can be rebuilt later.
        if (mProfileBtn != null && mYogrtBtn != null && mMoreBtn != null) {
            mYogrtBtn.onDestroy();
            mProfileBtn.onDestroy();
            mMoreBtn.onDestroy();
        }
        mYogrtBtn = null;
        mProfileBtn = null;
        mMoreBtn = null;
    }

    private void initFloatView(Context context) {
        // The two icon widths are read once and captured by the touch listener, which uses them to
        // place the extra buttons.
        int size = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.yogrt_loin)).getBitmap().getWidth();
        int profileWidth = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.profile)).getBitmap().getWidth();
        int titleHeight = 180;
        mYogrtBtn = new FloatView(context, R.mipmap.yogrt_loin, size*2, profileWidth*2, true, null);
        mYogrtBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down records the time and raw position and hides the extra buttons
                        // if they are showing.
                        startTime = System.currentTimeMillis();
                        startX = event.getRawX();
                        startY = event.getRawY();
                        if (mProfileBtn.getVisibility() == View.VISIBLE) {
                            mProfileBtn.setVisibility(View.GONE);
                            mMoreBtn.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A short touch without movement counts as a tap and toggles the extra buttons
                        if (System.currentTimeMillis() - startTime < 800
                                && Math.abs(event.getRawX() - startX) < 10
                                && Math.abs(event.getRawY() - startY) < 10) {
                            // Taps alternate: a tap that finds the flag false shows both extra
                            // buttons, and the next tap only resets the flag, because touch-down
                            // has already hidden them. Example: main button at x=100 with size 80
                            // and profileWidth 60 puts the profile button at x=180 and the more
                            // button at x=240, all at the same y.
                            if (showProfile == false) {
                                showProfile = true;
                                int x = mYogrtBtn.mParam.x;
                                int y = mYogrtBtn.mParam.y;
                                mProfileBtn.updatePosition(size + x, y);
                                mProfileBtn.setVisibility(showProfile ? View.VISIBLE : View.GONE);
                                mMoreBtn.updatePosition(size + x + profileWidth, y);
                                mMoreBtn.setVisibility(showProfile ? View.VISIBLE : View.GONE);
                            } else {
                                showProfile = false;
                            }
                        } else {
                            // A move of 10px or more, or a press of 800ms or longer, resets the
                            // flag so the next tap opens the buttons.
                            showProfile = false;
                        }
                        break;
                }
                // Returns false so the FloatView's own touch handling still receives the event.
                return false;
            }
        });
        // The extra buttons are created hidden; they open the login screen and requestMore on the
        // current activity.
        mProfileBtn = new FloatView(context, R.mipmap.profile, 0, titleHeight, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Yogrt2Activity.requestLogin(mActivity);
            }
        });
        mProfileBtn.setVisibility(View.GONE);
        mMoreBtn = new FloatView(context, R.mipmap.balance, 0, titleHeight, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Yogrt2Activity.requestMore(mActivity);
            }
        });
        mMoreBtn.setVisibility(View.GONE);
    }


    /**
     * Touch state shared by the main button's listener across the events of one gesture and
     * between taps.
     */
    boolean showProfile = false;
    long startTime;
    float startX;
    float startY;

    public void setToken(AccessToken token) {
        Logger.i(TAG, "set Token");
        mAccessToken = token;
        // A null token is stored as an empty string, which init treats as no saved token.
        SharedPref.write("accesstoken_v2", mAccessToken != null ? new Gson().toJson(mAccessToken) : "", mApplicationContext);

        // Listeners get onTokenChange through the same notifier that other screens report to.
        mNotificationListener.notifyAccessTokenChange(mAccessToken);
    }

    private void login(final Runnable runnable) {
        // Without a token the action is dropped and login starts after init; with one, the action
        // runs on the main thread.
        if (getAccessToken() == null) {
            init(new Runnable() {
                @Override
                public void run() {
                    requestLogin();
                }
            });
        } else {
            postMainRunnable(runnable);
        }
    }

    private void postMainRunnable(Runnable runnable) {
        if (runnable != null) {
            // Runs inline when already on the main thread and posts otherwise; a null action does
            // nothing.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                mHandler.post(runnable);
            }
        }
    }

    private void releaseAllRunnable(Runnable runnable) {
        if (mHandler != null) {
            // Removes only pending posts of this runnable; one that has already run is unaffected.
            mHandler.removeCallbacks(runnable);
        }
    }


    @Override
    public INotifyChangeListener getChangeNotify() {
        return mNotificationListener;
    }

    public ApplicationConfig getConfig() {
        return mConfigs;
    }

    public void facebookInit(final FacebookSdk.InitializeCallback callback) {
        init(new Runnable() {
            @Override
            public void run() {
                if (mConfigs == null)
                    return;
                FacebookSdk.setApplicationId(mConfigs.getFacebookID());
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.sdkInitialize(mApplicationContext, callback);
            }
        });
    }

    public ProductInfo getProductInfo(int productId) {
        if (mProductList != null) {
            for (ProductInfo productInfo : mProductList) {
                if (productInfo.getId() == productId) {
                    return productInfo;
                }
            }
        }
        return null;
    }

    public List<ProductInfo> getProductList() {
        return mProductList;
    }

    /**
     * Receives results from the SDK's screens and requests: config and product updates change
     * shared state, and the other calls are relayed to each listener.
     */
    private INotifyChangeListener mNotificationListener = new INotifyChangeListener() {

        @Override
        public void notifyConfig(ApplicationConfig config) {
            mConfigs = config;
        }

        @Override
        public void notifyProducts(List<ProductInfo> productList) {
            // An incoming list is filtered by country in place right away.
            mProductList = productList;
            checkProductCountry();
        }

        @Override
        public void notifyShareImage(int code, String url) {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.onShareImage(code, url);
                }
            }
        }

        @Override
        public void notifyShareLink(int code, String url) {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.onShareLinkResule(code, url);
                }
            }
        }

        @Override
        public void notifyInviteFriends(int code, String url) {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.inviteFriends(code, url);
                }
            }
        }

        @Override
        public void notifyPay(int code, String orderID, String productId, int paytype) {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.onPayOrderState(code, orderID, productId, paytype);
                }
            }
        }

        @Override
        public void notifyAccessTokenChange(AccessToken token) {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.onTokenChange(token);
                }
            }
        }

        @Override
        public void notifyLogin(int code, AccessToken token) {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.onLogin(code, token);
                }
            }
        }

        @Override
        public void notifyGooglePayInit(int step, String id, String orderMessage) {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    // The id argument is not passed on to listeners.
                    listener.onGooglePayInit(step, orderMessage);
                }
            }
        }

        @Override
        public void notifyCreateOrder(int code, String orderId) {
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.onCreateOrderId(code, orderId);
                }
            }
        }
    };

    public String getUserName() {
        String name = null;
        AccessToken accessToken = getAccessToken();
        if (accessToken != null) {
            // Guest logins report the fixed name GUEST; with no token, null is returned.
            if ("GUEST".equals(accessToken.getType())) {
                name = "GUEST";
            } else {
                name = accessToken.getName();
            }
        } else {
            Logger.i("yogrt", "getUserName: Yogrt don't login");
        }
        return name;
    }

    public String getUserId() {
        // Like getUserName, returns null and logs when no token is held.
        String uid = null;
        AccessToken accessToken = getAccessToken();
        if (accessToken != null) {
            uid = accessToken.getUid();
        } else {
            Logger.i("yogrt", "getUserId: Yogrt don't login");
        }
        return uid;
    }

    public String getLoginType() {
        String type = null;
        AccessToken accessToken = getAccessToken();
        if (accessToken != null) {
            type = accessToken.getType();
        } else {
            Logger.i("yogrt", "getLoginType: Yogrt don't login");
        }
        return type;
    }

    private void getUniqueId() {
    }


    public void saveUserToken(LoginRequest.SdkLoginType type, String uid, String userToken, String userpassword) {
        // Each login type writes its own pair of keys, spelled as they stand; only guests also
        // store a password, and any other type writes nothing.
        switch (type) {
            case YOGRT:
                SharedPref.write("yogrt_uid", uid, mApplicationContext);
                SharedPref.write("yogrt_token", userToken, mApplicationContext);
                break;
            case FACEBOOK:
                SharedPref.write("faceboo_uid", uid, mApplicationContext);
                SharedPref.write("facebook_token", userToken, mApplicationContext);
                break;
            case GUEST:
                SharedPref.write("gust_uid", uid, mApplicationContext);
                SharedPref.write("gust_token", userToken, mApplicationContext);
                SharedPref.write("guest_psw", userpassword, mApplicationContext);
                break;
            default:
                break;
        }
    }


    public Context getApplicationContext() {
        return mApplicationContext;
    }


    public void setThirdPayEnable(boolean enable) {
        // On a real change, each listener is sent the list again, filtered under the new rule;
        // onGetProductList is not repeated.
        if (mThirdPayEnable != enable) {
            mThirdPayEnable = enable;
            if (mListeners != null) {
                for (IYogrtListener listener : mListeners) {
                    listener.onGetProductList2(YogrtEventCode.EVENT_SUCCESS.getCode(), getFilterCoinTypeList(mProductList));
                }
            }
        }
    }

    public void setDebug(boolean debug) {
        // Debug without a country uses 62, the IDR case in checkProductCountry.
        setDebug(debug, 62);
    }

    public void setDebug(boolean debug, int country) {
        // Turning debug off leaves the last debug country stored but unused.
        mDebug = debug;
        if (debug)
            mDebugCountry = country;
    }
}
