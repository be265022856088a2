// Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog. The invite screen sends for the
// Facebook session (the current AccessToken): onSuccess to the callback registered for invites; with no
// session the user backs out (onCancel).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final class Result {
    }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_APP_INVITE, callback);
    }

    public static void show(Activity activity, AppInviteContent content) {
        CallbackManagerImpl.answer(CallbackManagerImpl.REQUEST_APP_INVITE,
                AccessToken.getCurrentAccessToken() != null ? new Result() : null);
    }
}
