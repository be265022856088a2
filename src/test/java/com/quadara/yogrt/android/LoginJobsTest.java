/*
 * Drives the email and phone login screen, the country-code picker and guest upgrade through the
 * UI. Tests enter through openLogin or a guest's user info, type into the edit fields and tap
 * buttons, and wait with idleUntil for the server's answer. Some input is refused on the device,
 * which shows a toast at once without idling. Two private fields are read by reflection to see the
 * id a login request carries. countryRow lays out the picker's RecyclerView by hand so its rows
 * can be found by their code.
 */
package com.quadara.yogrt.android;

import static com.quadara.yogrt.android.YogrtTestHelper.click;
import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static com.quadara.yogrt.android.YogrtTestHelper.openStarted;
import static com.quadara.yogrt.android.YogrtTestHelper.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.fate.SDKFate;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.fragment.BaseLoginFragment;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.fragment.LoginFragment;
import com.quadara.yogrt.android.fragment.RegisterCountryFragment;
import com.quadara.yogrt.android.fragment.RegisterPhoneFragment;
import com.quadara.yogrt.android.fragment.UserInfoFragment;
import com.quadara.yogrt.android.request.LoginRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.SpannableUtils;
import com.quadara.yogrt.commons.constant.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Logging in with an email or a phone, picking the country code, and upgrading a guest, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends WithYogrtServer {

    /**
     * With no session, requestLogin opens the home screen, and btn_go_login moves on to
     * LoginFragment.
     */
    private static Yogrt2Activity openLogin() throws Exception {
        YogrtTestHelper.startGame();
        YogrtSdk2.getInstance().requestLogin();
        Yogrt2Activity home = openStarted(Yogrt2Activity.class);
        click(home, HomeFragment.class, R.id.btn_go_login);
        return home;
    }

    /** LoginFragment: the button waits for a long enough password; bad input and a wrong password are refused; a good pair logs in. */
    @Test
    public void loginWithPhoneOrEmail() throws Exception {
        final Yogrt2Activity home = openLogin();
        EditText account = view(home, LoginFragment.class, R.id.edit_phone);
        EditText password = view(home, LoginFragment.class, R.id.edit_password);
        View login = view(home, LoginFragment.class, R.id.btn_login);

        account.setText("81234567890");
        password.setText("budi-");
        // "budi-" has five characters and keeps the button disabled; "budi-pass1", with ten,
        // enables it.
        assertFalse(login.isEnabled());
        password.setText("budi-pass1");
        assertTrue(login.isEnabled());
        // "12345" is refused on the device: the toast appears and the field turns red without any
        // idling.
        account.setText("12345");
        click(home, LoginFragment.class, R.id.btn_login);
        assertEquals(home.getString(R.string.phone_format_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(ContextCompat.getColor(home, R.color.red), account.getCurrentTextColor());
        account.setText("81234567890");
        // A well-formed number with a wrong password reaches the server, whose error arrives
        // asynchronously.
        password.setText("wrong-pass");
        click(home, LoginFragment.class, R.id.btn_login);
        idleUntil(() -> "ACCOUNT PASSWORD INVALID".equals(ShadowToast.getTextOfLatestToast()));

        // The email button switches the same edit_phone field to email input.
        click(home, LoginFragment.class, R.id.btn_email);
        account.setText("ayu@fate");
        password.setText("ayu-pass1");
        click(home, LoginFragment.class, R.id.btn_login);
        assertEquals(home.getString(R.string.email_format_invalid), ShadowToast.getTextOfLatestToast());
        account.setText("ayu@fate.example");
        // A uid stored under "yogrt_uid" before the tap is what the login request sends as its id,
        // which is checked below.
        SharedPref.write("yogrt_uid", "61234567801", home); // kept from Ayu's earlier login
        click(home, LoginFragment.class, R.id.btn_login);
        // Reads private fields by name, so renaming mLoginRequest or request breaks this test.
        Field sent = BaseLoginFragment.class.getDeclaredField("mLoginRequest");
        sent.setAccessible(true);
        Field request = LoginRequest.class.getDeclaredField("request");
        request.setAccessible(true);
        // Read right after the tap, before idling, while the LoginFragment is still present.
        LoginRequest loginRequest = (LoginRequest) sent.get(YogrtTestHelper.fragment(home, LoginFragment.class));
        assertEquals("61234567801", ((LoginRequest.Request) request.get(loginRequest)).id);
        idleUntil(() -> home.isFinishing());
        AccessToken token = YogrtSdk2.getInstance().getAccessToken();
        assertEquals("61234567801", token.getUid());
        assertEquals("Ayu", token.getName());
        // The token's user type matches the EMAIL constant's name.
        assertEquals(UserType.EMAIL.name(), token.getUserType());
    }

    private static View countryRow(Yogrt2Activity activity, String code) {
        RecyclerView list = view(activity, RegisterCountryFragment.class, R.id.country_recycler);
        // The picker is expected to list seven countries.
        assertEquals(7, list.getAdapter().getItemCount());
        // The rows only exist as children after measure and layout; 5000 pixels of height gives
        // room for all seven.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (code.equals(((TextView) row.findViewById(R.id.country_code)).getText().toString())) {
                return row;
            }
        }
        // A code missing from the laid-out rows fails the test.
        throw new AssertionError(code + " not listed");
    }

    /** RegisterCountryFragment from the login and the phone register screens: the current code is marked, the choice comes back. */
    @Test
    public void pickCountryCode() throws Exception {
        Yogrt2Activity home = openLogin();
        click(home, LoginFragment.class, R.id.layout_phone);
        // The current code, +62, shows its marker; other rows keep theirs INVISIBLE.
        assertEquals(View.VISIBLE, countryRow(home, "+62").findViewById(R.id.country_code_state).getVisibility());
        assertEquals(View.INVISIBLE, countryRow(home, "+84").findViewById(R.id.country_code_state).getVisibility());
        countryRow(home, "+84").performClick();
        // Picking a row closes the picker; the test waits until the fragment is gone before
        // reading the chosen code.
        YogrtTestHelper.idleUntil(() -> YogrtTestHelper.fragment(home, RegisterCountryFragment.class) == null);
        assertEquals("+84", ((TextView) view(home, LoginFragment.class, R.id.txt_country_code)).getText().toString());

        // Back from the login screen returns to HomeFragment, whose register button is tapped
        // next.
        home.onBackPressed();
        click(home, HomeFragment.class, R.id.btn_phone_regist);
        click(home, RegisterPhoneFragment.class, R.id.txt_country_code);
        // The register screen still marks +62 after +84 was picked on the login screen, so each
        // screen keeps its own code.
        assertEquals(View.VISIBLE, countryRow(home, "+62").findViewById(R.id.country_code_state).getVisibility());
        countryRow(home, "+66").performClick();
        YogrtTestHelper.idleUntil(() -> YogrtTestHelper.fragment(home, RegisterCountryFragment.class) == null);
        assertEquals("+66", ((TextView) view(home, RegisterPhoneFragment.class, R.id.txt_country_code)).getText().toString());

        // a search word the name lacks marks nothing
        Spanned name = SpannableUtils.genSpannableLow(home, "Indonesia", "viet", R.color.text_primary);
        assertEquals(0, name.getSpans(0, name.length(), Object.class).length);
    }

    /** A guest upgrades from its user info: HomeFragment in binding mode, then LoginFragment binds it to an email account. */
    @Test
    public void upgradeGuestToEmailAccount() throws Exception {
        SDKFate game = YogrtTestHelper.startGame();
        String uid = YogrtTestHelper.loginAsGuest().getUid();
        Yogrt2Activity.requestLogin(game);
        final Yogrt2Activity info = openStarted(Yogrt2Activity.class);
        click(info, UserInfoFragment.class, R.id.txt_name);
        // In binding mode the guest account button is hidden.
        assertEquals(View.GONE, view(info, HomeFragment.class, R.id.btn_guest_account).getVisibility());
        click(info, HomeFragment.class, R.id.btn_go_login);
        click(info, LoginFragment.class, R.id.btn_email);
        ((EditText) view(info, LoginFragment.class, R.id.edit_phone)).setText("dewi@fate.example");
        ((EditText) view(info, LoginFragment.class, R.id.edit_password)).setText("dewi-pass1");
        click(info, LoginFragment.class, R.id.btn_login);
        idleUntil(() -> info.isFinishing());

        // the guest's account is now the email account
        LoginRequest.Request request = new LoginRequest.Request();
        request.type = LoginRequest.SdkLoginType.YOGRT;
        request.userType = UserType.EMAIL;
        request.email = "dewi@fate.example";
        request.password = "dewi-pass1";
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setRequest(request, null);
        loginRequest.run();
        // Waits until the token's type changes to YOGRT, which marks the direct login's answer.
        idleUntil(() -> "YOGRT".equals(YogrtSdk2.getInstance().getAccessToken().getType()));
        // The email login returns the guest's uid, so the upgrade kept the same account.
        assertEquals(uid, YogrtSdk2.getInstance().getAccessToken().getUid());
    }
}
