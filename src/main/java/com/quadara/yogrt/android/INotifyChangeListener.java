/*
 * Callbacks through which the SDK's requests and screens report results to YogrtSdk2: config,
 * products, sharing, invites, pay, token changes, login, Google Pay setup steps and order
 * creation.
 */
package com.quadara.yogrt.android;

import com.quadara.yogrt.android.entity.ApplicationConfig;
import com.quadara.yogrt.android.entity.ProductInfo;

import java.util.List;

/**
 * How the SDK's requests and screens hand their results to YogrtSdk2
 */
public interface INotifyChangeListener {

    void notifyConfig(ApplicationConfig config);

    void notifyProducts(List<ProductInfo> productList);

    void notifyShareImage(int code, String url);

    void notifyShareLink(int code, String url);

    void notifyInviteFriends(int code, String url);

    /**
     * Takes the same parameters as IYogrtListener.onPayOrderState.
     */
    void notifyPay(int code, String orderID, String productId, int paytype);

    void notifyAccessTokenChange(AccessToken token);

    /**
     * Takes the same parameters as IYogrtListener.onLogin.
     */
    void notifyLogin(int code, AccessToken token);

    void notifyGooglePayInit(int step, String id, String orderMessage);

    void notifyCreateOrder(int code, String orderId);
}
