/*
 * Runs the game's login and pay against the server from WithYogrtServer and checks what SDKFate
 * sends to Lua. Each test starts the game and clears the recorded Lua calls. It then makes the
 * SDKFate call, drives the Yogrt2Activity that call opens, and waits with idleUntil for the first
 * Lua call.
 */
package com.nortator.fate;

import static com.quadara.yogrt.android.YogrtTestHelper.click;
import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static com.quadara.yogrt.android.YogrtTestHelper.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.WithYogrtServer;
import com.quadara.yogrt.android.YogrtTestHelper;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.inapp.IabTestHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge.LuaCall;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's login and pay through the Yogrt SDK, with the results handed to Lua. */
@RunWith(RobolectricTestRunner.class)
public class SDKFateTest extends WithYogrtServer {

    @Test
    public void loginAsGuestReachesLua() throws Exception {
        YogrtTestHelper.startGame();
        Cocos2dxLuaJavaBridge.clearCalls();
        SDKFate.login();
        final Yogrt2Activity home = openStarted(Yogrt2Activity.class);
        // Logging in as a guest on the home screen gives the SDK the access token checked below.
        click(home, HomeFragment.class, R.id.btn_phone_guest);
        idleUntil(() -> !Cocos2dxLuaJavaBridge.getCalls().isEmpty());
        AccessToken token = YogrtSdk2.getInstance().getAccessToken();
        LuaCall call = Cocos2dxLuaJavaBridge.getCalls().get(0);
        assertEquals("onSDKLoginSuccess", call.name);
        JSONObject arg = new JSONObject(call.arg);
        // The Lua keys NikeName, RoleID and accessToken carry the token's name, uid and token.
        assertEquals(token.getName(), arg.getString("NikeName"));
        assertEquals(token.getUid(), arg.getString("RoleID"));
        assertEquals(token.getToken(), arg.getString("accessToken"));

        // the kept token logs in again without the screen
        Cocos2dxLuaJavaBridge.clearCalls();
        // With the first login's token kept, a second login starts no activity and sends Lua the
        // same argument.
        SDKFate.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(call.arg, Cocos2dxLuaJavaBridge.getCalls().get(0).arg);
    }

    @Test
    public void payForAGooglePackHandsItsCodeToLua() throws Exception {
        YogrtTestHelper.startGame();
        YogrtTestHelper.loginAsGuest();
        Cocos2dxLuaJavaBridge.clearCalls();
        // Product 1 with the game's own order id; the pay screen opens and its result is awaited.
        SDKFate.pay("{\"productId\":1,\"orderId\":\"fate-order-1\"}");
        openStarted(Yogrt2Activity.class);
        idleUntil(() -> !Cocos2dxLuaJavaBridge.getCalls().isEmpty());
        LuaCall call = Cocos2dxLuaJavaBridge.getCalls().get(0);
        // Even an unpaid purchase ends in a single onSDKPayResult report.
        assertEquals("onSDKPayResult", call.name);
        // the order is made on the server, then the Google purchase is not paid
        assertEquals(IabTestHelper.CANCELLED, new JSONObject(call.arg).getInt("payResult"));
    }
}
