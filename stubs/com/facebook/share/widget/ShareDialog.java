// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. The share screen shares for the
// Facebook session (the current AccessToken): onSuccess to the callback registered for sharing; with no
// session the user backs out (onCancel).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_SHARE, callback);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareContent shareContent) {
        CallbackManagerImpl.answer(CallbackManagerImpl.REQUEST_SHARE,
                AccessToken.getCurrentAccessToken() != null ? new Sharer.Result() : null);
    }
}
