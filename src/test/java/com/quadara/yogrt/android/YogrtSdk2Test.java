/*
 * Checks the user getters of YogrtSdk2 across bindUser and unbindUser. It starts from a guest
 * token saved in SharedPref before the game is built, so the SDK starts logged in. onTokenChange
 * calls are recorded by uid, or null, to show which steps change the token.
 */
package com.quadara.yogrt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.nortator.fate.SDKFate;
import com.quadara.yogrt.android.database.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The user calls the game makes on the SDK: who is logged in, and binding the game's own user id. */
@RunWith(RobolectricTestRunner.class)
public class YogrtSdk2Test {

    @Test
    public void userCallsAnswerForTheKeptLoginAndTheBoundUser() {
        Context app = RuntimeEnvironment.getApplication();
        // a guest logged in at the last run
        SharedPref.write("accesstoken_v2", "{\"name\":\"Guest\",\"token\":\"t1\",\"uid\":\"80000007919\",\"type\":\"GUEST\"}", app);
        ActivityController<SDKFate> game = Robolectric.buildActivity(SDKFate.class).setup();
        YogrtSdk2 sdk = YogrtSdk2.getInstance();
        final List<String> changes = new ArrayList<>();
        // Registered after startup, so loading the saved token is not among the recorded changes.
        sdk.registerListener(new IYogrtListenerStub() {
            @Override
            public void onTokenChange(AccessToken token) {
                changes.add(token == null ? null : token.getUid());
            }
        });
        // The stored name is "Guest", yet getUserName returns "GUEST", the token's type.
        assertEquals("GUEST", sdk.getUserName());
        assertEquals("80000007919", sdk.getUserId());
        assertEquals("GUEST", sdk.getLoginType());

        sdk.bindUser("fate-42");
        // bindUser replaces only the user id; the login type and the token string "t1" stay.
        assertEquals("fate-42", sdk.getUserId());
        assertEquals("GUEST", sdk.getLoginType());
        assertEquals("t1", sdk.getAccessToken().getToken());
        sdk.unbindUser();
        assertNull(sdk.getUserName());
        assertNull(sdk.getUserId());
        assertNull(sdk.getLoginType());
        // Unbinding leaves the saved login as an empty string under the key.
        assertEquals("", SharedPref.read("accesstoken_v2", app));

        // with no login, binding makes a user of that id alone
        sdk.bindUser("fate-43");
        assertEquals("fate-43", sdk.getUserId());
        assertNull(sdk.getUserName());
        assertNull(sdk.getLoginType());
        // One change per call: binding fate-42, unbinding (null), binding fate-43.
        assertEquals("[fate-42, null, fate-43]", changes.toString());
        game.pause().stop().destroy();
    }
}
