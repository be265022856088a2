// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. The login screen answers "cancelled" unless a
// test has signed an account in (FacebookAccount.signIn); then that account grants the permissions asked for,
// becomes the current AccessToken and the login callback gets onSuccess.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_LOGIN, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        FacebookAccount account = FacebookAccount.getSignedIn();
        if (account == null) {
            CallbackManagerImpl.answer(CallbackManagerImpl.REQUEST_LOGIN, null);
            return;
        }
        // the same user keeps what it granted before
        Set<String> granted = new HashSet<>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && account.id.equals(current.getUserId())) {
            granted.addAll(current.getPermissions());
        }
        AccessToken accessToken = new AccessToken(account.token, FacebookSdk.getApplicationId(), account.id, granted);
        AccessToken.setCurrentAccessToken(accessToken);
        CallbackManagerImpl.answer(CallbackManagerImpl.REQUEST_LOGIN, new LoginResult(accessToken));
    }
}
