package com.quadara.yogrt.android;

import com.quadara.yogrt.android.entity.ProductInfo;

import java.util.List;

/**
 * Results the Yogrt SDK reports back to the game; code is a YogrtEventCode (0 on success)
 */
public interface IYogrtListener {

    void onLogin(int code, AccessToken token);

    void onLogout(int code);

    void onTokenChange(AccessToken token);

    void onGetProductList(int code, List<ProductInfo> productList);

    /**
     * the product list with one product per google product id (the coins the game shows)
     */
    void onGetProductList2(int code, List<ProductInfo> productList);

    void onCreateOrderId(int code, String orderId);

    void onGooglePayInit(int code, String message);

    void onPayOrderState(int code, String orderID, String productId, int paytype);

    void onShareImage(int code, String url);

    void onShareLinkResule(int code, String url);

    void inviteFriends(int code, String url);
}
