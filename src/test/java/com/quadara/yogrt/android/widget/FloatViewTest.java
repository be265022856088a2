/*
 * Starts the game activity, finds the SDK's floating views among the window manager's views by the
 * image each was created from, and drives them with synthetic touches. A tap on the Yogrt button
 * shows or hides the profile and balance buttons beside it, and taps on those start SDK
 * activities, which openSdkScreen builds from the next started intent to read the fragment shown.
 * A drag checks that the Yogrt button follows the finger and, when released near the left, sits
 * half off the edge. The three fields are set by the search at the start of the test and read by
 * assertShown.
 */
package com.quadara.yogrt.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.nortator.fate.SDKFate;
import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.fragment.RechargeHistoryFragment;
import com.quadara.yogrt.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The Yogrt SDK's floating buttons over the game: the Yogrt button, and the profile and balance buttons it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FloatViewTest {
    // where the finger lands inside a button
    private static final int IN = 30;

    private FloatView mYogrt;
    private FloatView mProfile;
    private FloatView mBalance;

    @Test
    public void floatingButtonsOpenTheSdkAndMove() {
        // The qualifiers give the game activity a landscape screen of 800 by 480 dp.
        ActivityController<SDKFate> game = Robolectric.buildActivity(SDKFate.class).setup();
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof FloatView) {
                // The resource id each drawable was created from tells the three buttons apart.
                int art = shadowOf(((FloatView) v).getDrawable()).getCreatedFromResId();
                if (art == R.mipmap.yogrt_loin) mYogrt = (FloatView) v;
                if (art == R.mipmap.profile) mProfile = (FloatView) v;
                if (art == R.mipmap.balance) mBalance = (FloatView) v;
            }
        }
        // At first only the Yogrt button shows.
        assertShown(true, false);

        int x = mYogrt.mParam.x;
        int y = mYogrt.mParam.y;
        tap(mYogrt);
        assertShown(true, true);
        assertEquals(y, mProfile.mParam.y);
        // Once opened, profile and balance line up to the right of the Yogrt button at its height,
        // with balance furthest out.
        assertTrue(mProfile.mParam.x > x && mBalance.mParam.x > mProfile.mParam.x && mBalance.mParam.y == y);
        tap(mYogrt);
        assertShown(true, false);

        // the profile button opens the login, the balance button the recharge history of the user logged in
        tap(mYogrt);
        tap(mProfile);
        assertEquals(HomeFragment.class, openSdkScreen());
        YogrtSdk2.getInstance().bindUser("60000007919");
        tap(mBalance);
        assertEquals(RechargeHistoryFragment.class, openSdkScreen());

        // dragged, the Yogrt button follows the finger; let go near the left side, it snaps to the edge
        touch(mYogrt, MotionEvent.ACTION_DOWN, x, y);
        touch(mYogrt, MotionEvent.ACTION_MOVE, 400, 100);
        // Because touch keeps the finger IN pixels inside the button, the dragged button's corner
        // lands exactly on the target (400, 100).
        assertEquals(400, mYogrt.mParam.x);
        assertEquals(100, mYogrt.mParam.y);
        touch(mYogrt, MotionEvent.ACTION_UP, 20, 150);
        // Released at x = 20, on the left, the button keeps y = 150 and x becomes minus half its
        // width, so half of it is off screen.
        assertEquals(-mYogrt.getWidth() / 2, mYogrt.mParam.x);
        assertEquals(150, mYogrt.mParam.y);
        assertShown(true, false);

        // With pop disabled every floating button is hidden; enabling it again brings back only
        // the Yogrt button, closed.
        YogrtSdk2.getInstance().setPopEnable(false);
        assertShown(false, false);
        YogrtSdk2.getInstance().setPopEnable(true);
        assertShown(true, false);
        game.pause().stop().destroy();
    }

    private void assertShown(boolean yogrt, boolean more) {
        assertEquals(yogrt ? View.VISIBLE : View.GONE, mYogrt.getVisibility());
        assertEquals(more ? View.VISIBLE : View.GONE, mProfile.getVisibility());
        assertEquals(more ? View.VISIBLE : View.GONE, mBalance.getVisibility());
    }

    private static void tap(FloatView button) {
        // A down and an up at the button's own corner, with no movement in between, count as a
        // tap.
        touch(button, MotionEvent.ACTION_DOWN, button.mParam.x, button.mParam.y);
        touch(button, MotionEvent.ACTION_UP, button.mParam.x, button.mParam.y);
    }

    /** A finger IN pixels inside the button, whose top left corner would be at (x, y) on the screen. */
    private static void touch(FloatView button, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The raw position puts the finger IN pixels right of and below the corner, below
        // mTitleHeight too; offsetLocation turns it into view coordinates (IN, IN). With x = 100,
        // y = 50 and a title height of 24, raw is (130, 104) and local is (30, 30).
        MotionEvent event = MotionEvent.obtain(now, now, action, x + IN, y + button.mTitleHeight + IN, 0);
        event.offsetLocation(-x, -y - button.mTitleHeight);
        button.dispatchTouchEvent(event);
        event.recycle();
        // Runs what the touch handling posted to the main looper before the next assertion reads
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<? extends Fragment> openSdkScreen() {
        // The tap only started the SDK activity; it is built here from that intent to see which
        // fragment it put in fragment_container.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        Yogrt2Activity sdk = Robolectric.buildActivity(Yogrt2Activity.class, intent).setup().get();
        return sdk.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }
}
