/*
 * Implementation of IYogrtListener in which every method is empty, so a subclass overrides only
 * the results it cares about, as SDKFate does with onLogin and onPayOrderState. Any result that is
 * not overridden is dropped without notice.
 */
package com.quadara.yogrt.android;

import com.quadara.yogrt.android.entity.ProductInfo;

import java.util.List;

/**
 * An {@link IYogrtListener} doing nothing; override the results you want
 */
public class IYogrtListenerStub implements IYogrtListener {

    /**
     * Empty by default; a login result is ignored unless a subclass overrides this.
     */
    @Override
    public void onLogin(int code, AccessToken token) {
    }

    @Override
    public void onLogout(int code) {
    }

    @Override
    public void onTokenChange(AccessToken token) {
    }

    @Override
    public void onGetProductList(int code, List<ProductInfo> productList) {
    }

    @Override
    public void onGetProductList2(int code, List<ProductInfo> productList) {
    }

    @Override
    public void onCreateOrderId(int code, String orderId) {
    }

    @Override
    public void onGooglePayInit(int code, String message) {
    }

    /**
     * Empty by default; a subclass that wants payment outcomes must override this.
     */
    @Override
    public void onPayOrderState(int code, String orderID, String productId, int paytype) {
    }

    @Override
    public void onShareImage(int code, String url) {
    }

    @Override
    public void onShareLinkResule(int code, String url) {
    }

    @Override
    public void inviteFriends(int code, String url) {
    }
}
