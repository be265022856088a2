package com.obnezo.sword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortator.fate.SDKFate;
import com.quadara.yogrt.android.widget.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Starts the app from its launcher: the OBB is unzipped, then the game opens with the Yogrt SDK's floating button. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherUnzipsTheObbAndOpensTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        File obb = new File(app.getObbDir(), "main.1.com.obnezo.sword.obb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        zip.putNextEntry(new ZipEntry("src/main.lua"));
        zip.write("print('fate')".getBytes());
        zip.putNextEntry(new ZipEntry("res/ui.json"));
        zip.write("{}".getBytes());
        zip.close();

        CheckOBBActivity launch = Robolectric.buildActivity(CheckOBBActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(SDKFate.class.getName(), next.getComponent().getClassName());
        File out = new File(app.getFilesDir(), "FZdownloaded");
        assertTrue(new File(out, "src/main.lua").isFile());
        assertTrue(new File(out, "main.1.com.obnezo.sword.obb.unziped").isFile());
        assertTrue(((TextView) launch.findViewById(R.id.textView_str)).getText().toString().endsWith("(2)"));

        ActivityController<SDKFate> game = Robolectric.buildActivity(SDKFate.class, next).setup();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        boolean floatShown = false;
        for (View v : wm.getViews()) {
            floatShown |= v instanceof FloatView && v.getVisibility() == View.VISIBLE;
        }
        assertTrue(floatShown);
        game.pause().stop().destroy();
    }
}
