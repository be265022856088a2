/*
 * Tests how YogrtSdk2 hands out the game's product list. The listener's callbacks are recorded as
 * strings through Lists, which turns each call into its code and product ids so one equality check
 * covers order, codes and contents. The first test fakes the SIM country and starts the server
 * stub and then the game. It checks the product-list callbacks and the stored list, then restarts
 * with a debug country. The second test builds the game with no server, so only the error path
 * runs.
 */
package com.quadara.yogrt.android;

import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.nortator.fate.SDKFate;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.server.YogrtServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's product list (getProductInfos) from the server stand-in, kept to the phone's country. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * Only the first test assigns this; JUnit makes a fresh instance per test, so it stays null in
     * productListWithoutConfig and the null check skips stop().
     */
    private YogrtServerStub mServer;

    @After
    public void closeGame() {
        YogrtTestHelper.closeGame();
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** The lists the listener gets by their ids, e.g. "2 0 [1, 5]" for onGetProductList2(0, products 1 and 5). */
    private static class Lists extends IYogrtListenerStub {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onGetProductList(int code, List<ProductInfo> productList) {
            // A call with code 0 and products 1 and 5 becomes "0 [1, 5]".
            calls.add(code + " " + ids(productList));
        }

        @Override
        public void onGetProductList2(int code, List<ProductInfo> productList) {
            // The leading "2" tells these calls apart from onGetProductList in the same list.
            calls.add("2 " + code + " " + ids(productList));
        }

        private static String ids(List<ProductInfo> list) {
            // A null list yields null, which string concatenation writes as "null", as in the
            // no-config test's expected "… null".
            if (list == null) {
                return null;
            }
            List<Integer> ids = new ArrayList<>();
            for (ProductInfo info : list) {
                ids.add(info.getId());
            }
            return ids.toString();
        }
    }

    /** A phone in Vietnam: its VND products and every Google one, the coin-type list Google's one per googleID; setDebug's country wins. */
    @Test
    public void productListKeepsTheCountrysProducts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the server and game start, so the faked country is already in place when the
        // SDK starts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
        mServer = YogrtTestHelper.startServer();
        YogrtTestHelper.startGame();
        final YogrtSdk2 sdk = YogrtSdk2.getInstance();
        // startGame already waits for config and product list; this also waits for the country
        // code to become 84.
        idleUntil(() -> sdk.getCountyCode() == 84 && sdk.getProductList() != null);
        Lists lists = new Lists();
        sdk.registerListener(lists);
        sdk.getProductInfos();
        sdk.setThirdPayEnable(true);
        // The two preceding calls produce three recorded calls. There is one onGetProductList with
        // seven ids, then two onGetProductList2 calls with the same four ids.
        assertEquals(Arrays.asList("0 [1, 5, 7, 8, 9, 10, 11]", "2 0 [1, 5, 7, 11]", "2 0 [1, 5, 7, 11]"), lists.calls);
        // The list saved under "applicationProducts" has 14 entries, more than the seven the
        // listener received.
        assertEquals(14, JSONUtils.fromJsonList(SharedPref.read("applicationProducts", app), ProductInfo.class).size());

        YogrtTestHelper.closeGame();
        // setDebug is called between closing and restarting, so the new game's list follows that
        // country, not the SIM's.
        YogrtSdk2.getInstance().setDebug(true, 66);
        YogrtTestHelper.startGame();
        idleUntil(() -> "[1, 5, 7, 11, 12, 13, 14]".equals(Lists.ids(YogrtSdk2.getInstance().getProductList())));
    }

    /** Without the server's config the list is refused. */
    @Test
    public void productListWithoutConfig() {
        // No server is running here, so the SDK never gets its config; the game is built directly
        // rather than through startGame, which would wait for a config that never comes.
        ActivityController<SDKFate> game = Robolectric.buildActivity(SDKFate.class).setup();
        Lists lists = new Lists();
        YogrtSdk2.getInstance().registerListener(lists);
        YogrtSdk2.getInstance().getProductInfos();
        int error = YogrtEventCode.ERROR_GET_CONFIG_ERROR.getCode();
        // Both callbacks get the config error code and a null list, shown as "null" by Lists.ids.
        assertEquals(Arrays.asList(error + " null", "2 " + error + " null"), lists.calls);
        // Destroyed here because @After's YogrtTestHelper.closeGame only closes a game started
        // through startGame.
        game.pause().stop().destroy();
    }
}
