/*
 * Exercises Facebook login, guest-to-Facebook binding and sharing. Unlike the other account tests
 * it starts its own server inside each test that needs one, keeps it in mServer, and tearDown
 * stops it. tearDown also closes the game and signs FacebookAccount out. Whether a Facebook
 * account is signed in via FacebookAccount.signIn decides the outcome: the same login or share
 * gives a different result before and after. ShareRecorder keeps the result codes in arrival order
 * so whole rounds can be compared as lists.
 */
package com.quadara.yogrt.android;

import static com.quadara.yogrt.android.YogrtTestHelper.click;
import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static com.quadara.yogrt.android.YogrtTestHelper.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.facebook.FacebookAccount;
import com.nortator.fate.SDKFate;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.fragment.UserInfoFragment;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.server.YogrtServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Facebook login, binding a guest to Facebook, and sharing to Facebook, through the server and Facebook stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    /**
     * The link passed to shareLink and inviteFriends; the invite image is this link plus a path.
     */
    private static final String LINK = "http://127.0.0.1:18088/fate";
    /**
     * Stays null in sharingWithoutAConfigAnswersConfigError, which starts no server, hence the
     * null check in tearDown.
     */
    private YogrtServerStub mServer;

    @After
    public void tearDown() {
        YogrtTestHelper.closeGame();
        // Signed out so no Facebook account carries into the next test.
        FacebookAccount.signOut();
        if (mServer != null) {
            mServer.stop();
        }
    }

    private static void signInBudi() {
        // Sets the Facebook account the SDK's login will receive; "Budi Santoso" is what later
        // shows up as the token's name.
        FacebookAccount.signIn("10154000001", "Budi Santoso", "budi@fate.test", "07/21/1990", "male", "fb-budi");
    }

    /** Opens the SDK's login screen and taps Facebook; returns the screen. */
    private static Yogrt2Activity facebookLogin() {
        YogrtSdk2.getInstance().requestLogin();
        Yogrt2Activity home = openStarted(Yogrt2Activity.class);
        // With no Facebook account signed in, this tap leaves the screen open and no token is set,
        // as the first test shows.
        click(home, HomeFragment.class, R.id.btn_facebook_login);
        return home;
    }

    @Test
    public void facebookLoginCancelledThenRegisteredThenKnown() throws Exception {
        mServer = YogrtTestHelper.startServer();
        YogrtTestHelper.startGame();
        YogrtTestHelper.Recorder listener = new YogrtTestHelper.Recorder();
        YogrtSdk2.getInstance().registerListener(listener);

        Yogrt2Activity home = facebookLogin();
        assertFalse(home.isFinishing());
        // After the failed attempt the loading indicator is hidden again.
        assertEquals(View.GONE, YogrtTestHelper.view(home, HomeFragment.class, R.id.login_loading).getVisibility());
        assertNull(YogrtSdk2.getInstance().getAccessToken());

        // unknown to the server: registered as a Facebook user
        signInBudi();
        // The server does not know this account yet, so the login creates a Facebook user with a
        // new uid.
        final Yogrt2Activity first = facebookLogin();
        idleUntil(() -> first.isFinishing());
        AccessToken token = YogrtSdk2.getInstance().getAccessToken();
        assertEquals("FACEBOOK", token.getType());
        assertEquals("Budi Santoso", token.getName());
        assertTrue(token.getUid().length() > 10);

        YogrtSdk2.getInstance().requestLogout();
        // The second login after logout returns the same uid, so the server now recognises the
        // Facebook account.
        final Yogrt2Activity again = facebookLogin();
        idleUntil(() -> again.isFinishing());
        assertEquals(token.getUid(), YogrtSdk2.getInstance().getUserId());
        assertEquals("FACEBOOK", YogrtSdk2.getInstance().getLoginType());
        // The last call is checked, since the Recorder also holds the first login's onLogin.
        assertEquals("onLogin 0 " + token.getUid(), listener.calls.get(listener.calls.size() - 1));
    }

    @Test
    public void guestBindsFacebookAndBecomesThatAccount() throws Exception {
        mServer = YogrtTestHelper.startServer();
        SDKFate game = YogrtTestHelper.startGame();
        YogrtSdk2.getInstance().requestLogin();
        final Yogrt2Activity home = openStarted(Yogrt2Activity.class);
        // This button logs in as a guest directly, and the screen closes once the login is done.
        click(home, HomeFragment.class, R.id.btn_phone_guest);
        idleUntil(() -> home.isFinishing());
        String guest = YogrtSdk2.getInstance().getUserId();

        // the profile button: user info, where a guest upgrades
        Yogrt2Activity.requestLogin(game);
        final Yogrt2Activity info = openStarted(Yogrt2Activity.class);
        // In user info the name field is the upgrade entry; tapping it shows HomeFragment in the
        // same activity.
        click(info, UserInfoFragment.class, R.id.txt_name);
        // The account must be signed in before the Facebook tap, so the binding gets Budi's
        // account.
        signInBudi();
        click(info, HomeFragment.class, R.id.btn_facebook_login);
        idleUntil(() -> info.isFinishing());

        // Budi's Facebook login is now the guest's account
        YogrtSdk2.getInstance().requestLogout();
        final Yogrt2Activity login = facebookLogin();
        idleUntil(() -> login.isFinishing());
        // Logging in with Facebook now yields the guest's uid, so the binding attached Facebook to
        // the existing account.
        assertEquals(guest, YogrtSdk2.getInstance().getUserId());
        assertEquals("FACEBOOK", YogrtSdk2.getInstance().getLoginType());
    }

    /** Keeps the share results the game is told. */
    private static class ShareRecorder extends IYogrtListenerStub {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onShareImage(int code, String url) {
            // Only the code is kept; the url is dropped so rounds compare as plain strings.
            calls.add("onShareImage " + code);
        }

        @Override
        public void onShareLinkResule(int code, String url) {
            calls.add("onShareLinkResule " + code);
        }

        @Override
        public void inviteFriends(int code, String url) {
            calls.add("inviteFriends " + code);
        }
    }

    /** Shares an image and a link and invites friends, each on the SDK's screen, which closes when done. */
    private static List<String> shareAll(String image) throws Exception {
        // A fresh recorder for each round, unregistered before returning, so the list holds only
        // this round's three results.
        ShareRecorder listener = new ShareRecorder();
        YogrtSdk2.getInstance().registerListener(listener);
        YogrtSdk2.getInstance().shareImage(image);
        final Yogrt2Activity shareImage = openStarted(Yogrt2Activity.class);
        // Each screen must finish before the next share starts, which fixes the order of the three
        // results.
        idleUntil(() -> shareImage.isFinishing());
        YogrtSdk2.getInstance().shareLink(LINK);
        final Yogrt2Activity shareLink = openStarted(Yogrt2Activity.class);
        idleUntil(() -> shareLink.isFinishing());
        YogrtSdk2.getInstance().inviteFriends(LINK, LINK + "/invite.png");
        final Yogrt2Activity invite = openStarted(Yogrt2Activity.class);
        idleUntil(() -> invite.isFinishing());
        YogrtSdk2.getInstance().unregisterListener(listener);
        return listener.calls;
    }

    @Test
    public void sharingAsksFacebookThenShares() throws Exception {
        mServer = YogrtTestHelper.startServer();
        SDKFate game = YogrtTestHelper.startGame();
        // A real 64 by 64 PNG in the cache directory, so shareImage gets a readable file.
        File image = new File(game.getCacheDir(), "victory.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Before Facebook sign-in each result is 100070; after sign-in each is 0.
        assertEquals(Arrays.asList("onShareImage 100070", "onShareLinkResule 100070", "inviteFriends 100070"),
                shareAll(image.getPath()));
        signInBudi();
        assertEquals(Arrays.asList("onShareImage 0", "onShareLinkResule 0", "inviteFriends 0"),
                shareAll(image.getPath()));
        // no image to share: the game is told and the screen closes
        assertEquals(Arrays.asList("onShareImage 100069", "onShareLinkResule 0", "inviteFriends 0"), shareAll(""));
    }

    @Test
    public void sharingWithoutAConfigAnswersConfigError() {
        // no server: the SDK gets no config
        ActivityController<SDKFate> game = Robolectric.buildActivity(SDKFate.class).setup();
        ShareRecorder listener = new ShareRecorder();
        YogrtSdk2.getInstance().registerListener(listener);
        YogrtSdk2.getInstance().shareImage("/sdcard/victory.png");
        YogrtSdk2.getInstance().shareLink(LINK);
        YogrtSdk2.getInstance().inviteFriends(LINK, LINK + "/invite.png");
        // Results are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // All three answer 100067 and no screen is started.
        assertEquals(Arrays.asList("onShareImage 100067", "onShareLinkResule 100067", "inviteFriends 100067"), listener.calls);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        game.pause().stop().destroy();
    }
}
