/*
 * Calls Fate's static entry points as Lua would, after a Fate activity is set up, and checks their
 * visible effects. These are the update page intent, the Android id, the share callback to Lua and
 * the two toast helpers.
 */
package com.nortator.fate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What Lua calls on the game's activity directly. */
@RunWith(RobolectricTestRunner.class)
public class FateTest {

    @Test
    public void updateClientOpensTheDownloadPageForThePlatform() {
        Fate fate = Robolectric.buildActivity(Fate.class).setup().get();
        // The platform is appended to the url as a query, so platform 2 gives "?platform=2", and
        // opening the page shows one toast.
        Fate.updateClient("{\"url\":\"http://127.0.0.1/fate/update\",\"platform\":2}");
        Intent view = shadowOf(fate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/fate/update?platform=2", view.getDataString());
        assertEquals(1, ShadowToast.shownToastCount());

        // An empty url opens no page.
        Fate.updateClient("{\"url\":\"\",\"platform\":2}");
        assertNull(shadowOf(fate).getNextStartedActivity());
    }

    @Test
    public void smallLuaCallsAnswerAndToastsShow() {
        Fate fate = Robolectric.buildActivity(Fate.class).setup().get();
        // getAndroidId returns the ANDROID_ID stored in secure settings.
        Settings.Secure.putString(fate.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", Fate.getAndroidId());
        Fate.setUserInfo("{\"name\":\"Hero\",\"lv\":12}");
        Fate.shareToWeChat("{\"title\":\"Fate\",\"desc\":\"Join me\",\"type\":\"web\",\"url\":\"http://127.0.0.1/fate\"}");
        assertEquals(0, Fate.checkSDKExit());
        Cocos2dxLuaJavaBridge.clearCalls();
        // A share success reaches Lua as onShareWeChatSuccess.
        Fate.callLuaShareSuccess();
        assertEquals("onShareWeChatSuccess", Cocos2dxLuaJavaBridge.getCalls().get(0).name);

        LogUtil.showToast("Saved");
        // showToast takes no context, and its toast appears only after the main looper idles;
        // makeToast shows at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        LogUtil.makeToast(fate, "Welcome back");
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
    }
}
