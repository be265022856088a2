/*
 * Checks that ErrorTips, shown over a view, puts the given message in its tv_error_msg text. It
 * also checks that a second showTips call while it is showing closes it instead of showing it
 * again.
 */
package com.lanrevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obnezo.sword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The error tip the payment SDK shows over a field. */
@RunWith(RobolectricTestRunner.class)
public class ErrorTipsTest {

    @Test
    public void showsTheMessageOverTheViewAndClosesWhenShownAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View field = activity.getWindow().getDecorView();
        ErrorTips tips = new ErrorTips(activity);

        tips.showTips(field, "Card number is wrong");
        assertTrue(tips.isShowing());
        assertEquals("Card number is wrong",
                ((TextView) tips.getContentView().findViewById(R.id.tv_error_msg)).getText().toString());

        // Calling showTips while it is shown toggles it off, even with the same message.
        tips.showTips(field, "Card number is wrong");
        assertFalse(tips.isShowing());
    }
}
