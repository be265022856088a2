package com.quadara.yogrt.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nortator.fate.SDKFate;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.server.YogrtServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the Yogrt SDK's tests: the server stand-in, the game that hosts the SDK, its screens and listener calls. */
public final class YogrtTestHelper {
    /** The port of the manifest's yogrt_server_url. */
    public static final int SERVER_PORT = 18088;

    private static ActivityController<SDKFate> sGame;

    private YogrtTestHelper() {
    }

    public static YogrtServerStub startServer() throws IOException {
        return YogrtServerStub.start(SERVER_PORT);
    }

    /** Lets the main looper's clock run with real time (10 ms a step) until the condition holds; fails after about 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Starts the game (SDKFate), which starts the Yogrt SDK; returns once the SDK has the server's config and product list. */
    public static SDKFate startGame() throws InterruptedException {
        sGame = Robolectric.buildActivity(SDKFate.class).setup();
        idleUntil(() -> YogrtSdk2.getInstance().getConfig() != null && YogrtSdk2.getInstance().getProductList() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return sGame.get();
    }

    /** Destroys the game started last, and with it the SDK's instance. */
    public static void closeGame() {
        if (sGame != null) {
            sGame.pause().stop().destroy();
            sGame = null;
        }
    }

    /** Logs in as a guest the way a player does: the login screen's guest button; returns the SDK's token. */
    public static AccessToken loginAsGuest() throws InterruptedException {
        YogrtSdk2.getInstance().requestLogin();
        final Yogrt2Activity home = openStarted(Yogrt2Activity.class);
        click(home, HomeFragment.class, R.id.btn_phone_guest);
        idleUntil(() -> home.isFinishing());
        return YogrtSdk2.getInstance().getAccessToken();
    }

    /** Creates and shows the activity the app started last, which must be of this class. */
    public static <T extends Activity> T openStarted(Class<T> activityClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!activityClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The fragment of this class on the activity (null when there is none). */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> fragmentClass) {
        return fragmentClass.cast(activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }

    /** A view of the fragment of this class on the activity. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(FragmentActivity activity, Class<? extends Fragment> fragmentClass, int id) {
        Fragment fragment = fragment(activity, fragmentClass);
        assertNotNull(fragmentClass.getSimpleName() + " not shown", fragment);
        return (V) fragment.getView().findViewById(id);
    }

    /** Clicks a view of the fragment of this class, then runs what the click posted. */
    public static void click(FragmentActivity activity, Class<? extends Fragment> fragmentClass, int id) {
        view(activity, fragmentClass, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SDK listener that keeps its calls as text: the method name, then its arguments (a token by its uid, a list by its size). */
    public static class Recorder extends IYogrtListenerStub {
        public final List<String> calls = new ArrayList<>();

        @Override
        public void onLogin(int code, AccessToken token) {
            calls.add("onLogin " + code + " " + (token == null ? null : token.getUid()));
        }

        @Override
        public void onLogout(int code) {
            calls.add("onLogout " + code);
        }

        @Override
        public void onGetProductList(int code, List<ProductInfo> productList) {
            calls.add("onGetProductList " + code + " " + (productList == null ? null : productList.size()));
        }

        @Override
        public void onGetProductList2(int code, List<ProductInfo> productList) {
            calls.add("onGetProductList2 " + code + " " + (productList == null ? null : productList.size()));
        }

        @Override
        public void onCreateOrderId(int code, String orderId) {
            calls.add("onCreateOrderId " + code + " " + orderId);
        }

        @Override
        public void onGooglePayInit(int code, String message) {
            calls.add("onGooglePayInit " + code + " " + message);
        }

        @Override
        public void onPayOrderState(int code, String orderID, String productId, int paytype) {
            calls.add("onPayOrderState " + code + " " + orderID + " " + productId + " " + paytype);
        }
    }
}
