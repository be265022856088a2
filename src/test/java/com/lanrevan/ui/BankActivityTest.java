/*
 * Drives BankActivity under Robolectric. Each test starts it with a PayEntry for the vnbank or
 * idbank publisher. It then checks the page URL the activity loads, its JavaScript bridge, the
 * timeout view and the back handling. setUp installs a recorder as BlueManager.mExecuteCallback,
 * and every outcome the activity reports is queued in results. assertResult checks that queue and
 * empties it. A test that expects no report checks that the list stays empty. Client gets its ref
 * info and init before any activity starts, because the loaded URL carries its product and
 * promotion values.
 */
package com.lanrevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.PriceNode;
import com.lanrevan.data.Texts;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.Client;
import com.obnezo.sword.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bank page as the payment SDK starts it: a PayEntry as extra "entry", the outcome to BlueManager.mExecuteCallback. */
@RunWith(RobolectricTestRunner.class)
public class BankActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that start builds, so tearDown destroys each activity a test started,
     * including tests that start two.
     */
    private final List<ActivityController<BankActivity>> started = new ArrayList<ActivityController<BankActivity>>();
    /**
     * Each report as {payType, code, detail, billing}, in arrival order.
     */
    private final List<Object[]> results = new ArrayList<Object[]>();

    @Before
    public void setUp() {
        // Product id 7 and promotion "promo1" set here reappear as productId=7 and
        // promotionId=promo1 in the expected URLs.
        Client.setRefInfo("en", "key", 7, "promo1", new ArrayList<PriceNode>());
        Client.init(app, new BlueInitCallback() {
            @Override
            public void initComplete(String code, String countryName) {
            }
        });
        // Replaces the SDK's result sink with a recorder; tearDown sets it back to null so no
        // later test reports into this list.
        BlueManager.mExecuteCallback = new BlueManager.ExecuteCallback() {
            @Override
            public void onResult(int payType, int code, int detail, Billing billing) {
                results.add(new Object[] { payType, code, detail, billing });
            }
        };
    }

    @After
    public void tearDown() {
        for (ActivityController<BankActivity> c : started) {
            c.destroy();
        }
        BlueManager.mExecuteCallback = null;
    }

    /**
     * Starts a fully set-up BankActivity for the given publisher, with price "10000" and
     * transaction "t1"; what it reports comes back through results.
     */
    private BankActivity start(String publisher) {
        Intent intent = new Intent(app, BankActivity.class)
                .putExtra("entry", new PayEntry(publisher, "VND", "10000", "t1", "Gems", "0900", "c1"));
        ActivityController<BankActivity> c = Robolectric.buildActivity(BankActivity.class, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Demands exactly one report, so a missing or doubled report fails, then clears results for
     * the next step of the same test.
     */
    private void assertResult(int code, String desc) {
        assertEquals(1, results.size());
        Billing billing = (Billing) results.get(0)[3];
        // Every bank report carries payType 14 and detail 0.
        assertEquals(14, results.get(0)[0]);
        assertEquals(code, results.get(0)[1]);
        assertEquals(0, results.get(0)[2]);
        assertEquals(desc, billing.desc);
        assertEquals("t1", billing.transactionId);
        // The entry's string price "10000" arrives as the number 10000 in the billing.
        assertEquals(10000, billing.price);
        results.clear();
    }

    @Test
    public void loadsTheBankPageAndCancelReportsUserCancel() {
        BankActivity vn = start("vnbank");
        // The publisher picks the path and bankType: vnbank gives /vnbank and bankType=vn, idbank
        // gives /idbank and bankType=id. The query starts with "?&" and lists the entry's fields
        // in this order.
        assertEquals("http://127.0.0.1:18089/vnbank?&productId=7&price=10000&promotionId=promo1&transactionId=t1"
                + "&propsName=Gems&msisdn=0900&customerId=c1&bankType=vn", shadowOf(vn.webView).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18089/idbank?&productId=7&price=10000&promotionId=promo1&transactionId=t1"
                + "&propsName=Gems&msisdn=0900&customerId=c1&bankType=id", shadowOf(start("idbank").webView).getLastLoadedUrl());

        // Before the page has reported, the back button cancels with code 603 and "User cancel",
        // and the activity finishes.
        vn.findViewById(R.id.btn_back).performClick();
        assertResult(603, "User cancel");
        assertTrue(vn.isFinishing());
    }

    @Test
    public void pageCallbackReportsItsStatus() {
        BankActivity a = start("idbank");
        // The bridge object the activity registered under the name "entry"; calling it plays the
        // page's own report.
        BankActivity.JsCallback page = (BankActivity.JsCallback) shadowOf(a.webView).getJavascriptInterface("entry");
        page.callback("{\"status\":200,\"msg\":\"ok\"}");
        // A status of 200 becomes the report code as is, with a null description even though the
        // page sent a msg.
        assertResult(200, null);
        page.callback("{\"msg\":\"no status\"}");
        // With no status field the code falls back to 405, and the description stays null.
        assertResult(405, null);
        page.callback("not json");
        // Text that is not JSON also gives 405, this time with a parse error description.
        assertResult(405, "parse result status error");

        // a page of another site gets no bridge; the bank's own pages get it back
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // Navigating to a URL away from the local bank server removes the bridge, so that page
        // cannot report.
        client.shouldOverrideUrlLoading(a.webView, "http://example.com/idbank");
        assertNull(shadowOf(a.webView).getJavascriptInterface("entry"));
        // A path under the bank server's own address registers the bridge again.
        client.shouldOverrideUrlLoading(a.webView, "http://127.0.0.1:18089/idbank/result");
        assertNotNull(shadowOf(a.webView).getJavascriptInterface("entry"));

        // the page has reported: its back button leaves without a cancel
        Button back = (Button) a.findViewById(R.id.btn_back);
        // After a report the button reads "Back" and finishes without a cancel, so the reports
        // already taken stay the only ones.
        assertEquals("Back", back.getText().toString());
        back.performClick();
        assertTrue(results.isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageNotLoadedInTimeShowsTimeout() {
        // slow never finishes loading and loaded does, so only slow should time out.
        BankActivity slow = start("vnbank");
        BankActivity loaded = start("vnbank");
        shadowOf(loaded.webView).getWebViewClient().onPageFinished(loaded.webView, "http://127.0.0.1:18089/vnbank");

        // Nothing has timed out at 29 s, and the next 2 s pass the limit, so the limit lies
        // between 29 and 31 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.GONE, slow.findViewById(R.id.btn_complete).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Server time out", slow.tipsView.getText().toString());
        assertEquals(View.VISIBLE, slow.findViewById(R.id.btn_complete).getVisibility());
        // On timeout the web view is hidden, and the complete button shows along with a toast.
        assertEquals(View.GONE, slow.webView.getVisibility());
        assertEquals(Texts.get((byte) 9), ShadowToast.getTextOfLatestToast());
        // The page that finished loading keeps its web view and gets no complete button.
        assertEquals(View.GONE, loaded.findViewById(R.id.btn_complete).getVisibility());
        assertEquals(View.VISIBLE, loaded.webView.getVisibility());
    }

    @Test
    public void twoBacksWithinTwoSecondsCancel() throws Exception {
        BankActivity a = start("vnbank");
        // The first back only starts the two-second window, and nothing is reported.
        a.onBackPressed();
        Thread.sleep(2100); // the activity times the backs by the wall clock
        // This back comes 2.1 s later, after the window has passed, so it counts as a new first
        // back and does not cancel.
        a.onBackPressed();
        assertTrue(results.isEmpty());
        assertFalse(a.isFinishing());

        // This back follows the previous one well inside two seconds, so it reports the cancel and
        // finishes.
        a.onBackPressed();
        assertResult(603, "User cancel");
        assertTrue(a.isFinishing());
    }

    @Test
    public void noEntryFinishesAtOnce() {
        Intent intent = new Intent(app, BankActivity.class).putExtra("entry", (Serializable) null);
        // Only create runs, since the activity finishes as soon as it finds no entry.
        BankActivity a = Robolectric.buildActivity(BankActivity.class, intent).create().get();
        assertTrue(a.isFinishing());
        // The web view is never made when there is no entry.
        assertEquals(null, a.webView);
    }
}
