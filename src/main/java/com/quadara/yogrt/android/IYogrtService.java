/*
 * Calls the game makes into the Yogrt SDK for login and logout, the access token, products and
 * orders, Facebook-style sharing, listeners and lifecycle. Results come back through registered
 * IYogrtListener objects rather than return values, except for getAccessToken and getChangeNotify.
 */
package com.quadara.yogrt.android;

import android.app.Activity;

import com.quadara.yogrt.android.entity.ProductInfo;

/**
 * What the game calls on the Yogrt SDK (login, products, payment, sharing, lifecycle)
 */
public interface IYogrtService {

    void init(Activity activity);

    void requestLogin();

    void requestLogout();

    AccessToken getAccessToken();

    void getProductInfos();

    void createOrder(String orgineId, ProductInfo product);

    /**
     * SDKFate calls this with a ProductInfo looked up by the game's product id.
     */
    void createOrder2(String orgineId, ProductInfo info);

    void shareImage(String filePath);

    void shareLink(String link);

    void inviteFriends(String appLink, String imageUrl);

    /**
     * Results are delivered to the listeners registered here.
     */
    void registerListener(IYogrtListener listener);

    void unregisterListener(IYogrtListener listener);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    /**
     * The internal side that requests and screens use to report back.
     */
    INotifyChangeListener getChangeNotify();
}
