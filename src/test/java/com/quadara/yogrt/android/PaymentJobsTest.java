package com.quadara.yogrt.android;

import static com.quadara.yogrt.android.YogrtTestHelper.click;
import static com.quadara.yogrt.android.YogrtTestHelper.fragment;
import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static com.quadara.yogrt.android.YogrtTestHelper.openStarted;
import static com.quadara.yogrt.android.YogrtTestHelper.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrevan.pay.LanreVanTestHelper;
import com.nortator.fate.SDKFate;
import com.quadara.yogrt.android.entity.YogrtOrderInfo;
import com.quadara.yogrt.android.fragment.ChoosePayTypeFragment;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.fragment.MogCarPayFragment;
import com.quadara.yogrt.android.fragment.RechargeHistoryFragment;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.inapp.IabTestHelper;
import com.quadara.yogrt.server.YogrtServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Paying for the game's products: Google Play, SMS, MOG card and ATM, through the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends WithYogrtServer {
    private SDKFate mGame;
    private YogrtSdk2 mSdk;
    private YogrtTestHelper.Recorder mListener;

    @Before
    public void forgetEarlierTestsApplication() throws Exception {
        // Yogrt2ActivityCycle keeps the first application it meets: one in a process, but one per test here
        Field context = Yogrt2ActivityCycle.class.getDeclaredField("mApplicationContext");
        context.setAccessible(true);
        context.set(null, null);
    }

    @After
    public void resetBilling() {
        IabTestHelper.payNextPurchase(false);
        LanreVanTestHelper.reset();
    }

    /** Starts the game, listens to the SDK and waits for the products. */
    private void startGame() throws Exception {
        mGame = YogrtTestHelper.startGame();
        mSdk = YogrtSdk2.getInstance();
        mListener = new YogrtTestHelper.Recorder();
        mSdk.registerListener(mListener);
        idleUntil(() -> mSdk.getProductInfo(1) != null);
    }

    /** Starts the game and logs in as a guest; the listener's calls start after the login. */
    private AccessToken startLoggedIn() throws Exception {
        startGame();
        AccessToken token = YogrtTestHelper.loginAsGuest();
        mListener.calls.clear();
        return token;
    }

    /** Opens the SDK screen the game's last call started and waits for the listener's n-th call. */
    private Yogrt2Activity openAndWait(int calls) throws Exception {
        Yogrt2Activity sdk = openStarted(Yogrt2Activity.class);
        idleUntil(() -> mListener.calls.size() >= calls);
        return sdk;
    }

    private String orderId(int call) {
        return mListener.calls.get(call).split(" ")[2];
    }

    /** Google Play: the login first; the purchase the user backs out of fails; a bought one is consumed and confirmed. */
    @Test
    public void payWithGooglePlay() throws Exception {
        startGame();
        mSdk.createOrder("game-1", mSdk.getProductInfo(1));
        final Yogrt2Activity login = openStarted(Yogrt2Activity.class);
        assertNotNull(fragment(login, HomeFragment.class));
        click(login, HomeFragment.class, R.id.btn_phone_guest);
        idleUntil(() -> login.isFinishing());
        mListener.calls.clear();

        mSdk.createOrder("game-1", mSdk.getProductInfo(1));
        Yogrt2Activity pay = openAndWait(2);
        assertEquals("onCreateOrderId 0 " + orderId(0), mListener.calls.get(0));
        assertEquals("onPayOrderState " + IabTestHelper.CANCELLED + " fate.gems60 game-1 1", mListener.calls.get(1));
        assertTrue(pay.isFinishing());

        IabTestHelper.payNextPurchase(true);
        mSdk.createOrder("game-2", mSdk.getProductInfo(1));
        openAndWait(4);
        assertEquals("onPayOrderState " + YogrtEventCode.EVENT_ORDER_CONSUMPTION_SUCCESS.getCode() + " fate.gems60 game-2 1",
                mListener.calls.get(3));
        assertEquals(YogrtServerStub.ORDER_CONSUMED, sServer.getOrderState(orderId(2)));
        idleUntil(() -> new Yogrt2ActivityCycle().getYogrtOrderCache().isEmpty());
    }

    /** SMS: refused without the SMS permissions; with them LanreVan's unpaid answer, then a paid one confirmed by the server. */
    @Test
    public void payBySms() throws Exception {
        startLoggedIn();
        mSdk.createOrder("game-3", mSdk.getProductInfo(2));
        openAndWait(2);
        assertEquals("onPayOrderState " + YogrtEventCode.REQUEST_SMSPERMISSION_FAIL.getCode() + " 2 game-3 2",
                mListener.calls.get(1));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE);
        mSdk.createOrder("game-3", mSdk.getProductInfo(2));
        openAndWait(4);
        assertEquals("onPayOrderState 603 2 game-3 2", mListener.calls.get(3));

        // paid: the SDK asks the server until the payment service's notice has reached it
        LanreVanTestHelper.answerNext(200, "OK", null, null);
        mSdk.createOrder("game-4", mSdk.getProductInfo(2));
        openAndWait(5);
        final long later = System.currentTimeMillis() + 4000;
        idleUntil(() -> System.currentTimeMillis() > later);
        assertEquals(5, mListener.calls.size());
        sServer.setOrderState(orderId(4), YogrtServerStub.ORDER_CONSUMED);
        idleUntil(() -> mListener.calls.size() == 6);
        assertEquals("onPayOrderState " + YogrtEventCode.EVENT_ORDER_CONSUMPTION_SUCCESS.getCode() + " 2 game-4 2",
                mListener.calls.get(5));
    }

    /** MOG card: a number shorter than 16 is refused; a full one LanreVan leaves unpaid, then a paid card confirmed by the server. */
    @Test
    public void payWithMogCard() throws Exception {
        startLoggedIn();
        mSdk.createOrder("game-5", mSdk.getProductInfo(3));
        Yogrt2Activity mog = openStarted(Yogrt2Activity.class);
        EditText card = view(mog, MogCarPayFragment.class, R.id.edit_card_no);
        card.setText("123456789012345");
        click(mog, MogCarPayFragment.class, R.id.btn_send);
        assertEquals(mog.getString(R.string.card_wrong), ShadowToast.getTextOfLatestToast());
        card.setText("1234567890123456");
        click(mog, MogCarPayFragment.class, R.id.btn_send);
        idleUntil(() -> mListener.calls.size() == 2);
        assertEquals("onCreateOrderId 0 " + orderId(0), mListener.calls.get(0));
        assertEquals("onPayOrderState 603 3 game-5 3", mListener.calls.get(1));
        assertTrue(mog.isFinishing());

        // paid: the card's value comes with the service's answer
        LanreVanTestHelper.answerNext(200, "OK", "50000", null);
        mSdk.createOrder("game-5", mSdk.getProductInfo(3));
        mog = openStarted(Yogrt2Activity.class);
        ((EditText) view(mog, MogCarPayFragment.class, R.id.edit_card_no)).setText("1234567890123456");
        click(mog, MogCarPayFragment.class, R.id.btn_send);
        idleUntil(() -> mListener.calls.size() == 3);
        sServer.setOrderState(orderId(2), YogrtServerStub.ORDER_CONSUMED);
        idleUntil(() -> mListener.calls.size() == 4);
        assertEquals("onPayOrderState " + YogrtEventCode.EVENT_ORDER_CONSUMPTION_SUCCESS.getCode() + " 3 game-5 3",
                mListener.calls.get(3));
    }

    /** ATM: LanreVan's offline answer shows the payment code and the price over the game; unpaid shows nothing. */
    @Test
    public void payAtAnAtm() throws Exception {
        startLoggedIn();
        LanreVanTestHelper.answerNext(201, "Offline", null, "8808123456");
        mSdk.createOrder("game-6", mSdk.getProductInfo(4));
        Yogrt2Activity atm = openAndWait(1);
        shadowOf(Looper.getMainLooper()).idle();
        PayATMUIFragment code = (PayATMUIFragment) atm.getFragmentManager().findFragmentByTag("PayATMUIFragment");
        AlertDialog dialog = (AlertDialog) code.getDialog();
        assertEquals("8808123456", shadowOf(dialog).getTitle().toString());
        assertEquals("15000", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, atm.findViewById(R.id.fragment_container).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(atm.isFinishing());

        mSdk.createOrder("game-6", mSdk.getProductInfo(4));
        atm = openAndWait(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(atm.getFragmentManager().findFragmentByTag("PayATMUIFragment"));
        assertEquals(View.VISIBLE, atm.findViewById(R.id.fragment_container).getVisibility());
    }

    /** With third pay on, the game's product of several ways to pay opens the choice; the choice pays as chosen. */
    @Test
    public void choosePayType() throws Exception {
        startLoggedIn();
        mSdk.setThirdPayEnable(true);
        mListener.calls.clear();
        mSdk.createOrder2("game-7", mSdk.getProductInfo(1));
        Yogrt2Activity choose = openStarted(Yogrt2Activity.class);
        assertEquals("Price: 15000", ((TextView) view(choose, ChoosePayTypeFragment.class, R.id.txt_coins)).getText().toString());
        for (int button : new int[]{R.id.btn_choose_google, R.id.btn_choose_sms, R.id.btn_choose_balance}) {
            assertEquals(View.VISIBLE, view(choose, ChoosePayTypeFragment.class, button).getVisibility());
        }
        click(choose, ChoosePayTypeFragment.class, R.id.btn_choose_sms);
        assertTrue(choose.isFinishing());
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        openAndWait(2);
        assertEquals("onPayOrderState " + YogrtEventCode.REQUEST_SMSPERMISSION_FAIL.getCode() + " 2 game-7 2",
                mListener.calls.get(1));
    }

    /** A Google order left in the cache by an earlier run is sent at the next start and leaves the cache. */
    @Test
    public void ordersLeftFromAnEarlierRunAreSent() throws Exception {
        String uid = startLoggedIn().getUid();
        mSdk.createOrder("game-8", mSdk.getProductInfo(1));
        openAndWait(2);
        // the earlier run's purchase, consumed, but the game was closed before the server answered
        YogrtOrderInfo order = new YogrtOrderInfo();
        order.setPayType(1);
        order.setYogrtOrderId(orderId(0));
        order.setOrginId("game-8");
        order.setProductId("fate.gems60");
        order.setGetOriginalJson("{\"productId\":\"fate.gems60\",\"purchaseToken\":\"t8\"}");
        order.setSignature("");
        RuntimeEnvironment.getApplication().getSharedPreferences("google_play" + uid, Context.MODE_PRIVATE).edit()
                .putString("googlePlayOrder", new Gson().toJson(Arrays.asList(order))).commit();
        YogrtTestHelper.closeGame();

        YogrtTestHelper.startGame();
        idleUntil(() -> sServer.getOrderState(orderId(0)) == YogrtServerStub.ORDER_CONSUMED
                && new Yogrt2ActivityCycle().getYogrtOrderCache().isEmpty());

        // the server is down at the next start (the kept config starts the SDK): the report fails after its
        // retries, and is sent again once the server is back, which knows no such order and has it dropped
        sServer.stop();
        RuntimeEnvironment.getApplication().getSharedPreferences("google_play" + uid, Context.MODE_PRIVATE).edit()
                .putString("googlePlayOrder", new Gson().toJson(Arrays.asList(order))).commit();
        YogrtTestHelper.closeGame();
        YogrtTestHelper.startGame();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        sServer = YogrtTestHelper.startServer();
        idleUntil(() -> new Yogrt2ActivityCycle().getYogrtOrderCache().isEmpty());
    }

    /** The balance button's recharge history: empty for a new guest, then the order the guest made. */
    @Test
    public void rechargeHistory() throws Exception {
        startLoggedIn();
        Yogrt2Activity.requestMore(mGame);
        Yogrt2Activity history = openStarted(Yogrt2Activity.class);
        View empty = view(history, RechargeHistoryFragment.class, R.id.empty_view);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);

        mSdk.createOrder("game-9", mSdk.getProductInfo(5));
        openAndWait(2);
        Yogrt2Activity.requestMore(mGame);
        history = openStarted(Yogrt2Activity.class);
        RecyclerView list = view(history, RechargeHistoryFragment.class, R.id.recycler_history);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertEquals("300 Gems", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("75,000", ((TextView) list.getChildAt(0).findViewById(R.id.txt_coins)).getText().toString());
    }
}
