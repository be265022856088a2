/*
 * Drives the SDK's guest and session flows under Robolectric. Each test starts the game, works
 * through the YogrtSdk2 singleton and the Yogrt2Activity screens, then checks three things: the
 * resulting AccessToken, the SharedPref entries it is written to, and the calls a Recorder
 * collected. A Recorder only sees calls made after it is registered, so each test registers it
 * before the login it checks. keptTokenAtNextStart relies on the stored token outliving closeGame
 * and startGame.
 */
package com.quadara.yogrt.android;

import static com.quadara.yogrt.android.YogrtTestHelper.click;
import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static com.quadara.yogrt.android.YogrtTestHelper.openStarted;
import static com.quadara.yogrt.android.YogrtTestHelper.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.fate.SDKFate;

import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.fragment.GuestAccountLoginFragment;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.fragment.UserInfoFragment;
import com.quadara.yogrt.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The Yogrt SDK's guest and session jobs, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends WithYogrtServer {

    /**
     * Reads a persisted value by key through the test application's context, so assertions can
     * compare the in-memory token with what was written out.
     */
    private static String pref(String key) {
        return SharedPref.read(key, RuntimeEnvironment.getApplication());
    }

    /** Plays as a guest: HomeFragment's guest button logs in, keeps the token and closes; the same guest comes back. */
    @Test
    public void playAsGuest() throws Exception {
        YogrtTestHelper.startGame();
        YogrtTestHelper.Recorder listener = new YogrtTestHelper.Recorder();
        // Registered before the guest login, so the Recorder holds exactly the one onLogin call
        // that the singleton list below expects.
        YogrtSdk2.getInstance().registerListener(listener);
        String uid = YogrtTestHelper.loginAsGuest().getUid();

        AccessToken token = YogrtSdk2.getInstance().getAccessToken();
        assertEquals("GUEST", token.getType());
        // The guest id used in the next test, 80000000017, has 11 characters, so a server-issued
        // id passes this length check.
        assertTrue(uid.length() > 10);
        // The keys are used exactly as spelled here, "gust_uid" included; a key that differs from
        // the SDK's own would make these comparisons fail.
        assertEquals(token.getUid(), pref("gust_uid"));
        assertEquals(token.getToken(), pref("gust_token"));
        assertEquals(token.getPassword(), pref("guest_psw"));
        // Only containment is checked, so the stored accesstoken_v2 value may hold the token
        // together with other data.
        assertTrue(pref("accesstoken_v2").contains(token.getToken()));
        assertEquals(Collections.singletonList("onLogin 0 " + token.getUid()), listener.calls);

        YogrtSdk2.getInstance().requestLogout();
        // After logout the guest login returns the same uid, so the guest identity outlives the
        // session.
        assertEquals(uid, YogrtTestHelper.loginAsGuest().getUid());
        assertEquals(token.getPassword(), YogrtSdk2.getInstance().getAccessToken().getPassword());
    }

    /** Logs a guest in with its id and password (GuestAccountLoginFragment); a wrong pair or an unknown id shows the server's error. */
    @Test
    public void guestAccountLogin() throws Exception {
        YogrtTestHelper.startGame();
        YogrtSdk2.getInstance().requestLogin();
        final Yogrt2Activity home = openStarted(Yogrt2Activity.class);
        click(home, HomeFragment.class, R.id.btn_guest_account);
        EditText id = view(home, GuestAccountLoginFragment.class, R.id.edit_phone);
        EditText password = view(home, GuestAccountLoginFragment.class, R.id.edit_password);
        View login = view(home, GuestAccountLoginFragment.class, R.id.btn_login);
        // The combined flags mean the password field is plain text in its password variation,
        // which masks input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        id.setText("80000000017");
        password.setText("g7k2m");
        // A five-character password keeps the login button disabled.
        assertFalse(login.isEnabled());
        password.setText("wrong-pw");
        click(home, GuestAccountLoginFragment.class, R.id.btn_login);
        // The answer arrives asynchronously, so idleUntil keeps the looper running until the
        // server's error text is the latest toast.
        idleUntil(() -> "ACCOUNT PASSWORD INVALID".equals(ShadowToast.getTextOfLatestToast()));
        id.setText("80000000099");
        password.setText("g7k2m9pq");
        click(home, GuestAccountLoginFragment.class, R.id.btn_login);
        idleUntil(() -> "ACCOUNT NOT FOUND".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused pair leaves a token behind.
        assertNull(YogrtSdk2.getInstance().getAccessToken());

        // Only the id changes; the password field still holds "g7k2m9pq" from above, so this is
        // the matching pair.
        id.setText("80000000017");
        click(home, GuestAccountLoginFragment.class, R.id.btn_login);
        idleUntil(() -> home.isFinishing());
        AccessToken token = YogrtSdk2.getInstance().getAccessToken();
        assertEquals("80000000017", token.getUid());
        assertEquals("GUEST", token.getType());
        // The token keeps the password that was typed.
        assertEquals("g7k2m9pq", token.getPassword());
    }

    /** User info (Yogrt2Activity.requestLogin, what the floating profile button calls): ID, password, upgrade and guest avatar; feedback mails the logs; logout. */
    @Test
    public void userInfoFeedbackAndLogout() throws Exception {
        SDKFate game = YogrtTestHelper.startGame();
        YogrtTestHelper.Recorder listener = new YogrtTestHelper.Recorder();
        YogrtSdk2.getInstance().registerListener(listener);
        String uid = YogrtTestHelper.loginAsGuest().getUid();
        String password = YogrtSdk2.getInstance().getAccessToken().getPassword();

        // With a guest already logged in, this call opens user info rather than the login home,
        // which is why UserInfoFragment views are read next.
        Yogrt2Activity.requestLogin(game);
        final Yogrt2Activity info = openStarted(Yogrt2Activity.class);
        assertEquals("ID: " + uid, ((TextView) view(info, UserInfoFragment.class, R.id.txt_title)).getText().toString());
        assertEquals("Psw: " + password, ((TextView) view(info, UserInfoFragment.class, R.id.txt_password)).getText().toString());
        assertEquals(info.getString(R.string.upgrade), ((TextView) view(info, UserInfoFragment.class, R.id.txt_name)).getText().toString());
        ImageView avatar = view(info, UserInfoFragment.class, R.id.image_avatar);
        assertEquals(R.mipmap.icon_gust_profile, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        click(info, UserInfoFragment.class, R.id.btn_choose_phone);
        // The feedback button starts a chooser, and the actual mail intent is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("UID : " + uid));
        // the logs go as content the mail app may read
        Uri log = (Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", log.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading one byte through the content resolver shows the URI resolves to a readable,
        // non-empty log.
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(log).read() != -1);

        click(info, UserInfoFragment.class, R.id.logout);
        assertNull(YogrtSdk2.getInstance().getAccessToken());
        // After logout the stored token reads back as the empty string.
        assertEquals("", pref("accesstoken_v2"));
        // Only the last call is checked, because the login earlier added its own onLogin entry.
        assertEquals("onLogout 0", listener.calls.get(listener.calls.size() - 1));
        assertTrue(info.isFinishing());

        // logged out by the game while user info is up, the re-created screen closes
        YogrtTestHelper.loginAsGuest();
        Yogrt2Activity.requestLogin(game);
        // Built from the started intent and set up before the logout, so that recreate() below
        // replays the screen after the session has ended.
        ActivityController<Yogrt2Activity> screen = Robolectric.buildActivity(Yogrt2Activity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        YogrtSdk2.getInstance().requestLogout();
        // The recreated screen finds no session and finishes itself.
        assertTrue(screen.recreate().get().isFinishing());
    }

    /** A token kept from an earlier run: requestLogin answers onLogin at once, without a screen. */
    @Test
    public void keptTokenAtNextStart() throws Exception {
        YogrtTestHelper.startGame();
        String uid = YogrtTestHelper.loginAsGuest().getUid();
        // Closing the game between runs leaves only the persisted token to carry the login over.
        YogrtTestHelper.closeGame();

        YogrtTestHelper.startGame();
        YogrtTestHelper.Recorder listener = new YogrtTestHelper.Recorder();
        YogrtSdk2.getInstance().registerListener(listener);
        YogrtSdk2.getInstance().requestLogin();
        // The onLogin arrives during requestLogin itself, with no idling, and it carries the
        // earlier run's uid.
        assertEquals(Collections.singletonList("onLogin 0 " + uid), listener.calls);
        // No activity was started, so no login screen appeared.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
