package com.quadara.yogrt.android.request;

import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.WithYogrtServer;
import com.quadara.yogrt.android.YogrtTestHelper;
import com.quadara.yogrt.android.entity.TypedMedia;
import com.quadara.yogrt.android.utils.LocationUtil;
import com.quadara.yogrt.commons.http.entity.SocialLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request classes no screen uses: social id check, transaction id, and a post with the device's location. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest extends WithYogrtServer {

    private static String run(BaseRequest request) throws InterruptedException {
        final String[] result = new String[1];
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFail(int code) {
                result[0] = "fail " + code;
            }
        });
        request.run();
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void socialIdTransactionIdAndPost() throws Exception {
        YogrtTestHelper.startGame();

        CheckSocialIdRequest social = new CheckSocialIdRequest();
        social.setRequest(new SocialLogin.Request().setSocialUid("100009999").setSocialToken("fb-token"));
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
        assertEquals("fail " + YogrtEventCode.ACCOUNT_AUTHORIZE_FAILED.getCode(), run(transaction));
        data.token = token.getToken();
        assertEquals("ok", run(transaction));
        assertFalse(transaction.getTransactionId().isEmpty());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        LocationUtil.getInstance().requestLocation(app);
        CreatePostRequest post = new CreatePostRequest();
        post.setData(app, "New record!", new TypedMedia("image/jpeg", new byte[]{1, 2, 3, 4, 5}, "shot.jpg"));
        assertEquals("ok", run(post));
        JsonObject kept = sServer.getPosts().get(0);
        assertEquals("New record!", kept.get("content").getAsString());
        assertEquals(13.7563, kept.get("latitude").getAsDouble(), 1e-9);
        assertEquals(100.5018, kept.get("longitude").getAsDouble(), 1e-9);
        assertEquals(5, kept.get("imageSize").getAsInt());
    }
}
