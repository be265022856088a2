/*
 * Shows the SDK's dialog fragments on a Yogrt2Activity and presses their buttons. Each button
 * should call its own DialogCallback with the dialog, then dismiss the dialog. Callbacks append to
 * mCalls, and both parts of the test share the list in order. The share dialog is fed a PNG
 * written to the cache dir so its shown image can be measured.
 */
package com.quadara.yogrt.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.fragment.GuestDialogFragment;
import com.quadara.yogrt.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The SDK's dialogs: the guest or Facebook choice, and sharing a text and an image to Yogrt. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Shared by both parts of the test, so the share callback lands at index 2 after the two
     * guest-dialog calls.
     */
    private final List<String> mCalls = new ArrayList<>();

    /**
     * Records the callback's label with the dialog's class, e.g. "guest GuestDialogFragment".
     */
    private DialogCallback callback(final String name) {
        return new DialogCallback() {
            @Override
            public void onClick(DialogFragment dialog) {
                mCalls.add(name + " " + dialog.getClass().getSimpleName());
            }
        };
    }

    @Test
    public void dialogButtonsCallBackAndClose() throws Exception {
        Yogrt2Activity activity = Robolectric.buildActivity(Yogrt2Activity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The Facebook button is pressed first, which fixes the order of the expected entries.
        int[] buttons = {R.id.btn_fb_login, R.id.btn_guest_login};
        for (int button : buttons) {
            // A new fragment each round, since the previous one was dismissed by its button.
            GuestDialogFragment guest = new GuestDialogFragment();
            guest.show(fm, callback("facebook"), callback("guest"));
            // Runs the show transaction so getDialog() exists and is showing.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(guest.getDialog().isShowing());
            guest.getDialog().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Not added after the click: the button also dismissed the dialog.
            assertFalse(guest.isAdded());
        }
        assertEquals("[facebook GuestDialogFragment, guest GuestDialogFragment]", mCalls.toString());

        File image = new File(activity.getCacheDir(), "share.png");
        FileOutputStream out = new FileOutputStream(image);
        // Width 40 differs from height 30, so the width check below shows the file's bitmap was
        // loaded with its own size.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShareToYogrtDialog share = new ShareToYogrtDialog();
        share.show(fm, image.getPath(), "Come and play Fate", callback("share"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Come and play Fate", ((TextView) share.getDialog().findViewById(R.id.sharetoyogrt_content)).getText().toString());
        ImageView shown = (ImageView) share.getDialog().findViewById(R.id.sharetoyogrt_image);
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        share.getDialog().findViewById(R.id.sharetoyogrt_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 follows the Facebook and guest entries.
        assertEquals("share ShareToYogrtDialog", mCalls.get(2));
        assertFalse(share.isAdded());
    }
}
