/*
 * Runs SDK request objects against the test server inherited from WithYogrtServer and checks each
 * callback outcome and the session left in YogrtSdk2. The listen helper turns a request's
 * onSuccess or onFail into a string slot, and run starts the request and then idles until that
 * slot is set. The polling test instead drives the main looper one answer at a time with
 * handleAnswer, so it can check the slot between the check's first answer and the later
 * registration. Each test calls YogrtTestHelper.startGame before building any request.
 */
package com.quadara.yogrt.android.request;

import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.WithYogrtServer;
import com.quadara.yogrt.android.YogrtTestHelper;
import com.quadara.yogrt.android.entity.TypedMedia;
import com.quadara.yogrt.android.utils.LocationUtil;
import com.quadara.yogrt.commons.constant.UserType;
import com.quadara.yogrt.commons.http.entity.SocialLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request classes no screen uses: social id check, transaction id, and a post with the device's location;
 * and the registration check's polling. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest extends WithYogrtServer {

    /**
     * Registers the callback before starting the request, so an answer that comes back at once is
     * not missed, then hands idleUntil the condition that the slot is filled and returns the first
     * outcome recorded.
     */
    private static String run(BaseRequest request) throws InterruptedException {
        final String[] result = listen(request);
        request.run();
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** Keeps the request's outcome: "ok" or "fail code". */
    private static String[] listen(BaseRequest request) {
        // A one-element array lets the anonymous callback write a result the caller can read,
        // since a local captured by the inner class must be effectively final.
        final String[] result = new String[1];
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFail(int code) {
                // A failure with code -1, for example, records "fail -1", the exact form the tests
                // compare against.
                result[0] = "fail " + code;
            }
        });
        return result;
    }

    /** Waits for the next answer to reach the main thread, and handles it. */
    private static void handleAnswer() throws InterruptedException {
        // Waits in 10 ms steps, up to 500 times (about 5 s), while the main looper has nothing
        // queued, then runs whatever is queued; if nothing came in time, idle runs an empty queue
        // and the caller's assertion decides.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The check asks again every 3 s until the account is made, from the app's very first answer on. */
    @Test
    public void registrationCheckPolls() throws Exception {
        YogrtTestHelper.startGame();
        BaseRequest.mHandler = null; // as when no request has answered yet
        CheckYogrtRegisterRequest checking = new CheckYogrtRegisterRequest();
        String[] result = listen(checking);
        CheckYogrtRegisterRequest.Request wanted = new CheckYogrtRegisterRequest.Request();
        wanted.requestId = "made-later";
        checking.setRequest(wanted, UserType.MOBILE);
        checking.run();
        handleAnswer(); // no such account yet
        // Null means neither callback fired: the missing account gave neither success nor failure,
        // so the check is still waiting.
        assertNull(result[0]);
        RegisterUserRequest register = new RegisterUserRequest();
        RegisterUserRequest.Request data = new RegisterUserRequest.Request();
        data.setRequestId("made-later");
        // The registration uses EMAIL while the check asked with MOBILE; only the shared request
        // id "made-later" links the two.
        data.setUserType(UserType.EMAIL);
        data.setEmail("eka@fate.example");
        data.setPassword("eka-pass1");
        data.setName("Eka");
        register.setRequest(data);
        assertEquals("ok", run(register));
        // No handleAnswer here: idleUntil lets the check's next poll find the account the
        // registration just made.
        idleUntil(() -> result[0] != null);
        assertEquals("ok", result[0]);
        // The successful check leaves the new account's name in the SDK's access token.
        assertEquals("Eka", YogrtSdk2.getInstance().getAccessToken().getName());
    }

    @Test
    public void socialIdTransactionIdAndPost() throws Exception {
        YogrtTestHelper.startGame();

        CheckSocialIdRequest social = new CheckSocialIdRequest();
        social.setRequest(new SocialLogin.Request().setSocialUid("100009999").setSocialToken("fb-token"));
        // The unknown uid 100009999 fails with -1; the uid 100004521 below succeeds and fills the
        // access token with that user's id, name, type and gender.
        assertEquals("fail -1", run(social));
        social.setRequest(new SocialLogin.Request().setSocialUid("100004521").setSocialToken("fb-token"));
        assertEquals("ok", run(social));
        AccessToken token = YogrtSdk2.getInstance().getAccessToken();
        assertEquals("61234567803", token.getUid());
        assertEquals("Citra", token.getName());
        assertEquals("FACEBOOK", token.getType());
        assertEquals("FEMALE", token.getGender());

        GetTransactionIdRequest transaction = new GetTransactionIdRequest();
        GetTransactionIdRequest.Request data = new GetTransactionIdRequest.Request();
        data.token = "expired";
        data.type = "google";
        data.price = 15000;
        transaction.setRequst(data);
        // A token the server does not accept fails with ACCOUNT_AUTHORIZE_FAILED's code; the same
        // request object is then reused with the social login's token.
        assertEquals("fail " + YogrtEventCode.ACCOUNT_AUTHORIZE_FAILED.getCode(), run(transaction));
        data.token = token.getToken();
        assertEquals("ok", run(transaction));
        assertFalse(transaction.getTransactionId().isEmpty());

        Application app = RuntimeEnvironment.getApplication();
        // Granting fine location and seeding a last known GPS fix lets LocationUtil hold (13.7563,
        // 100.5018) before the post is built, which is what the server later stores.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        LocationUtil.getInstance().requestLocation(app);
        CreatePostRequest post = new CreatePostRequest();
        // The post carries a five-byte JPEG, so the server records an imageSize of 5.
        post.setData(app, "New record!", new TypedMedia("image/jpeg", new byte[]{1, 2, 3, 4, 5}, "shot.jpg"));
        assertEquals("ok", run(post));
        JsonObject kept = sServer.getPosts().get(0);
        assertEquals("New record!", kept.get("content").getAsString());
        // Coordinates are compared within 1e-9 to allow for floating point round trips through
        // JSON.
        assertEquals(13.7563, kept.get("latitude").getAsDouble(), 1e-9);
        assertEquals(100.5018, kept.get("longitude").getAsDouble(), 1e-9);
        assertEquals(5, kept.get("imageSize").getAsInt());
    }
}
