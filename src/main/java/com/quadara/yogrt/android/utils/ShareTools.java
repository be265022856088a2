/*
 * Builds the text for a Twitter share and drives Facebook login, publish-permission requests and
 * the profile lookup through the Facebook SDK. Both Facebook entry points first make sure the SDK
 * is initialised, calling themselves again from the init callback. They then either use a current
 * access token that already has the needed permissions, or register a callback on the given
 * CallbackManager and start a login. Results come back through OnGetFbInfo or OnGetPublish. The
 * login callbacks fire only once the CallbackManager is handed the activity's result.
 */
package com.quadara.yogrt.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.commons.constant.Gender;
import com.quadara.yogrt.commons.util.DateFormatterUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ShareTools {

    public static final String TAG = ShareTools.class.getSimpleName();

    /**
     * On the login path onLogin comes first and onGetInfo follows. onGetInfo gets all nulls for a
     * cancelled login, a login error or an empty Graph reply.
     */
    public interface OnGetFbInfo {
        void onGetInfo(String fbId, String birthday, String email, String gender, String name, String facebookToken);

        void onLogin();

    }


    /**
     * On success msg is null. It is "User cancel" on cancel and the exception message on error.
     */
    public interface OnGetPublish {
        void onGetPublish(boolean success, String msg);
    }


    public interface OnFacebookLogin {
        void onLogin(boolean success);
    }

    public static void shareToTwitter(String content, List<String> imageLinks, String link,
                                      String location, double latitude, double longitude) {
    }

    /**
     * Builds a short text for sharing to Twitter.
     */
    public static String getTwitterString(Context context, String content, List<String> imageLinks, String link,
                                          String location) {
        // Puts together the content, location, a photo marker and the link in that order. For
        // example, content "Hi", location "Park", one image and link "L" give "Hi ( At Park )
        // [pic]  - L".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            // Content longer than 100 chars keeps substring(0, 99), which is 99 chars, plus "...",
            // for 102 in all. Content of exactly 100 chars is kept whole.
            if (content.length() > 100) { // Twitter must less than 140 char
                builder.append(content.substring(0, 99));
                builder.append("...");
            } else {
                builder.append(content);
            }
            if (!TextUtils.isEmpty(location)) {
                builder.append(" ( At " + location + " ) ");
            }
        } else {
            // With no content, the location is written as " At X " without parentheses.
            if (!TextUtils.isEmpty(location)) {
                builder.append(" At " + location + " ");
            }
        }
        if (imageLinks != null && imageLinks.size() > 0) {
            // The share_photo string stands in for the marker only when nothing has been written
            // yet; otherwise " [pic] " is appended.
            if (builder.length() <= 0) {
                builder.append(context.getString(R.string.share_photo));
            } else {
                builder.append(" [pic] ");
            }
        }

        if (!TextUtils.isEmpty(link)) {
            builder.append(" - ");
            builder.append(link);
        }
        return builder.toString();
    }

    public static void shareToFacebook(String content, List<String> photos, String link, String location, double latitude, double longitude) {
    }

    /**
     * When the current token already grants publish_actions it reports success at once, without
     * any login. Otherwise it registers the callback and then requests publish_actions.
     */
    public static void requestFacebookPublish(final Activity context, final CallbackManager callback, final OnGetPublish onGetPublish) {
        if (!FacebookSdk.isInitialized()) {
            // The SDK is initialised with the application context and the whole call is retried
            // from the init callback. The return stops anything from running on an uninitialised
            // SDK.
            FacebookSdk.sdkInitialize(context.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    requestFacebookPublish(context, callback, onGetPublish);
                }
            });
            return;
        }
        boolean isSessionValid = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            boolean contains = AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
            if (contains) {
                isSessionValid = true;
            }
        }
        if (isSessionValid) {
            if (onGetPublish != null) {
                onGetPublish.onGetPublish(true, null);
            }

        } else {
            Logger.e("rlane", "requestFacebookPublish: registerCallback:start");
            LoginManager.getInstance().registerCallback(callback, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger.e("rlane", "requestFacebookPublish: onSuccess");
                    // The login counts as a success when the result carries an access token.
                    if (loginResult.getAccessToken() != null) {
                        if (onGetPublish != null) {
                            onGetPublish.onGetPublish(true, null);
                        }
                    } else {
                        if (onGetPublish != null) {
                            onGetPublish.onGetPublish(false, null);

                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (onGetPublish != null) {
                        onGetPublish.onGetPublish(false, "User cancel");

                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (onGetPublish != null) {
                        onGetPublish.onGetPublish(false, e.getMessage());

                    }
                }
            });
            List<String> permissions = new ArrayList<>();
            permissions.add("publish_actions");
            LoginManager.getInstance().logInWithPublishPermissions(context, permissions);
        }
    }


    /**
     * Returns the Graph "fields" parameter that makeMeRequest sends. The list includes location,
     * which the response handler does not read.
     */
    public static Bundle getFacebookPermission() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email, gender, birthday, location");
        return parameters;
    }

    /**
     * Sends an asynchronous /me request with the given token and maps the JSON reply onto
     * OnGetFbInfo. The token string itself is passed on as facebookToken.
     */
    private static void makeMeRequest(final AccessToken token, final OnGetFbInfo onGetFbInfo) {
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject node, GraphResponse response) {
                        if (node != null) {
                            Logger.i("mvoss", "facebook json = " + node);
                            String mFBId = node.optString("id");
                            // optString returns "" for missing keys, so absent fields reach the
                            // callback as "" rather than null. The birthday is reformatted only
                            // when it is non-empty.
                            String birthday = node.optString("birthday");
                            if (!TextUtils.isEmpty(birthday)) {
                                birthday = DateFormatterUtils.formatDate(birthday);
                            }
                            String mFBEmail = node.optString("email");
                            String mFBGender = node.optString("gender");
                            String mFBName = node.optString("first_name");
                            // First "Ann" and last "Lee" join as "Ann Lee". An empty first name
                            // leaves just the last name with no leading space.
                            if (!TextUtils.isEmpty(mFBName)) {
                                mFBName += " ";
                            }
                            mFBName += node.optString("last_name");
                            // A missing gender defaults to the Gender.FEMALE string.
                            if (TextUtils.isEmpty(mFBGender)) {
                                mFBGender = Gender.FEMALE.toString();
                            }

                            if (onGetFbInfo != null) {
                                onGetFbInfo.onGetInfo(mFBId, birthday, mFBEmail, mFBGender, mFBName, token.getToken());
                            }
                        } else {
                            if (onGetFbInfo != null) {
                                onGetFbInfo.onGetInfo(null, null, null, null, null, null);
                            }
                        }
                    }
                });

        request.setParameters(ShareTools.getFacebookPermission());
        request.executeAsync();


    }

    /**
     * Starts with a logOut. It runs a read-permission login asking for email, user_birthday and
     * user_friends when the current token is null or lacks email or user_birthday. Otherwise it
     * calls onLogin and fetches the profile directly. If the SDK is not ready, it initialises
     * through YogrtSdk2.facebookInit and then logs out and retries.
     */
    public static void loginFacebook(final Activity activity, final CallbackManager callbackManager, final OnGetFbInfo callback) {
        if (!FacebookSdk.isInitialized()) {
            YogrtSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    LoginManager.getInstance().logOut();
                    loginFacebook(activity, callbackManager, callback);
                }
            });
            return;
        }
        LoginManager.getInstance().logOut();
        if (AccessToken.getCurrentAccessToken() == null || !AccessToken.getCurrentAccessToken().getPermissions().contains("email") || !AccessToken.getCurrentAccessToken().getPermissions().contains("user_birthday")) {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // onLogin fires before the profile request, which uses the token the login has
                    // just set.
                    if (callback != null) {
                        callback.onLogin();
                    }
                    Logger.e(TAG, "facebook login onSuccess ");
                    makeMeRequest(AccessToken.getCurrentAccessToken(), callback);
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        // Cancel and error both deliver all-null onGetInfo, the same shape as an
                        // empty Graph reply.
                        callback.onGetInfo(null, null, null, null, null, null);
                    }

                    Logger.e(TAG, "facebook login onCancel ");
                }

                @Override
                public void onError(FacebookException error) {
                    if (callback != null) {
                        callback.onGetInfo(null, null, null, null, null, null);
                    }

                    Logger.e(TAG, "facebook login error " + error.getMessage());
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("email", "user_birthday", "user_friends"));
        } else {
            if (callback != null) {
                callback.onLogin();
            }
            makeMeRequest(AccessToken.getCurrentAccessToken(), callback);
        }
    }


}
