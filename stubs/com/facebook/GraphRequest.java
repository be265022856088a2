// Stand-in for the Facebook SDK's com.facebook.GraphRequest, for the "me" request: the signed-in account
// (FacebookAccount) answers for its own token with the fields asked for; any other token gets nothing.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread from the signed-in FacebookAccount, without the network; the real
     * SDK calls the Graph API and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = readMe();
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject readMe() {
        FacebookAccount account = FacebookAccount.getSignedIn();
        // A mismatched token yields a null object with an errorless response, unlike the real
        // SDK's error response.
        if (account == null || accessToken == null || !account.token.equals(accessToken.getToken())) {
            return null;
        }
        int space = account.name.indexOf(' ');
        JSONObject me = new JSONObject();
        try {
            JSONObject all = new JSONObject();
            all.put("id", account.id);
            all.put("name", account.name);
            all.put("first_name", space < 0 ? account.name : account.name.substring(0, space));
            all.put("last_name", space < 0 ? "" : account.name.substring(space + 1));
            all.put("email", account.email);
            all.put("birthday", account.birthday);
            all.put("gender", account.gender);
            // Graph answers id and name unless fields are asked for
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                field = field.trim();
                if (all.has(field)) {
                    me.put(field, all.get(field));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return me;
    }
}
