/*
 * Walks a player through phone registration in Yogrt2Activity against the class-wide server stub
 * from WithYogrtServer. Each step finds views in the current fragment, types into them and clicks.
 * It then either polls until the server's answer arrives or checks a toast at once when the check
 * is local. The steps must run in order: RegisterSecurityFragment and RegisterProfileFragment only
 * appear after the step before them succeeds. A mid-flow server restart checks that a failed final
 * request returns the form for a retry.
 */
package com.quadara.yogrt.android;

import static com.quadara.yogrt.android.YogrtTestHelper.click;
import static com.quadara.yogrt.android.YogrtTestHelper.fragment;
import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static com.quadara.yogrt.android.YogrtTestHelper.openStarted;
import static com.quadara.yogrt.android.YogrtTestHelper.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.fragment.RegisterPhoneFragment;
import com.quadara.yogrt.android.fragment.RegisterProfileFragment;
import com.quadara.yogrt.android.fragment.RegisterSecurityFragment;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.commons.constant.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Registering by phone: number, SMS code, profile, then the new account logs in; through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends WithYogrtServer {

    /**
     * Polls rather than asserting at once, because these toasts follow a server answer that
     * arrives later on the main looper.
     */
    private static void toastShown(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerByPhone() throws Exception {
        YogrtTestHelper.startGame();
        YogrtTestHelper.Recorder listener = new YogrtTestHelper.Recorder();
        YogrtSdk2.getInstance().registerListener(listener);
        YogrtSdk2.getInstance().requestLogin();
        // requestLogin starts Yogrt2Activity; openStarted builds it from that started intent, and
        // fails if something else was started.
        final Yogrt2Activity home = openStarted(Yogrt2Activity.class);
        click(home, HomeFragment.class, R.id.btn_phone_regist);

        // RegisterPhoneFragment: a used number is refused, a new one gets a code by SMS
        EditText phone = view(home, RegisterPhoneFragment.class, R.id.edit_phone);
        // The test expects this number to be registered already on the server stub, so the
        // phone_already_used toast must appear.
        phone.setText("81234567890");
        click(home, RegisterPhoneFragment.class, R.id.btn_next);
        toastShown(home.getString(R.string.phone_already_used));
        phone.setText("81298765432");
        click(home, RegisterPhoneFragment.class, R.id.btn_next);
        // The switch to RegisterSecurityFragment happens only after the server accepts the number,
        // hence the wait.
        idleUntil(() -> fragment(home, RegisterSecurityFragment.class) != null);

        // RegisterSecurityFragment: a wrong code is refused; resend after the countdown; the new code passes
        EditText code = view(home, RegisterSecurityFragment.class, R.id.edit_security_code);
        final View resend = view(home, RegisterSecurityFragment.class, R.id.txt_resend);
        assertTrue(code.getText().toString().isEmpty());
        assertFalse(view(home, RegisterSecurityFragment.class, R.id.btn_submit).isEnabled());
        code.setText("0000");
        click(home, RegisterSecurityFragment.class, R.id.btn_submit);
        toastShown(home.getString(R.string.invalid_vercode));
        // The resend link is still disabled after the wrong code, because its countdown has not
        // run out.
        assertFalse(resend.isEnabled());
        // Advances the main looper's clock by six seconds, which the test relies on to end the
        // resend countdown so txt_resend can be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        click(home, RegisterSecurityFragment.class, R.id.txt_resend);
        idleUntil(() -> resend.getVisibility() == View.VISIBLE);
        // Reads the code the stub last sent to this number under "+62", i.e. the one from the
        // resend, so the submit passes.
        code.setText(sServer.lastSms("+62", "81298765432"));
        click(home, RegisterSecurityFragment.class, R.id.btn_submit);
        idleUntil(() -> fragment(home, RegisterProfileFragment.class) != null);

        // RegisterProfileFragment: name, birth date and password are each required
        EditText name = view(home, RegisterProfileFragment.class, R.id.edit_name);
        EditText password = view(home, RegisterProfileFragment.class, R.id.edit_password);
        name.setText("Jo");
        click(home, RegisterProfileFragment.class, R.id.btn_next);
        // Profile checks are local, so the toast is checked straight after the click: "Jo" is
        // refused, while "Joko" passes and the next check, birth date, complains.
        assertEquals(home.getString(R.string.register_name_err), ShadowToast.getTextOfLatestToast());
        name.setText("Joko");
        click(home, RegisterProfileFragment.class, R.id.btn_next);
        assertEquals(home.getString(R.string.register_birth_err), ShadowToast.getTextOfLatestToast());
        click(home, RegisterProfileFragment.class, R.id.layout_birthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so this is 12 May 1998.
        picker.updateDate(1998, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the chosen date reaches the form before the
        // next click.
        shadowOf(Looper.getMainLooper()).idle();
        password.setText("joko5");
        click(home, RegisterProfileFragment.class, R.id.btn_next);
        // "joko5" gets the password error; "joko-pass1" below passes.
        assertEquals(home.getString(R.string.register_pwd_err), ShadowToast.getTextOfLatestToast());
        password.setText("joko-pass1");
        click(home, RegisterProfileFragment.class, R.id.layout_female);

        // registered, but the server is gone before the check: the form comes back for another try
        synchronized (sServer) { // the server holds its answers until the click's own work is done
            click(home, RegisterProfileFragment.class, R.id.btn_next);
        }
        // Polls for up to 500 rounds of 10 ms until something is posted to the main looper,
        // meaning the registration reply has come in. Only then is the server stopped, so the
        // follow-up request fails.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // the registration's answer, not yet handled
        }
        sServer.stop();
        // The next button being visible again is how the test sees that the failure was handled
        // and the form restored.
        idleUntil(() -> view(home, RegisterProfileFragment.class, R.id.btn_next).getVisibility() == View.VISIBLE);
        // Reassigned so that @AfterClass stops the new server rather than the already-stopped one.
        sServer = YogrtTestHelper.startServer();
        click(home, RegisterProfileFragment.class, R.id.btn_next);

        // registered, checked, logged in
        idleUntil(() -> home.isFinishing());
        AccessToken token = YogrtSdk2.getInstance().getAccessToken();
        assertEquals("Joko", token.getName());
        assertEquals(UserType.MOBILE.name(), token.getUserType());
        // Exactly one onLogin, with code 0 and the new uid; the failed attempt added no listener
        // call.
        assertEquals(Collections.singletonList("onLogin 0 " + token.getUid()), listener.calls);
    }
}
