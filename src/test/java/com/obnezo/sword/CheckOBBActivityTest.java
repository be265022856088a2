package com.obnezo.sword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nortator.fate.SDKFate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The launch screen's guards: no OBB, an entry pointing outside the folder, and the marker of a done unzip. */
@RunWith(RobolectricTestRunner.class)
public class CheckOBBActivityTest {

    @Test
    public void launchSkipsAMissingObbRefusesEscapingEntriesAndUnzipsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        File out = new File(app.getFilesDir(), "FZdownloaded");
        File obb = new File(app.getObbDir(), "main.1.com.obnezo.sword.obb");
        obb.delete(); // the external folder outlives a test
        launch(app);
        assertFalse(out.exists());

        writeObb(obb, "../evil.lua");
        launch(app);
        assertFalse(new File(app.getFilesDir(), "evil.lua").exists());
        assertFalse(new File(out, "main.1.com.obnezo.sword.obb.unziped").exists());

        writeObb(obb, "src/main.lua");
        launch(app);
        File lua = new File(out, "src/main.lua");
        assertTrue(lua.delete());
        launch(app);
        assertFalse(lua.exists());
    }

    private static void writeObb(File obb, String entry) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        zip.putNextEntry(new ZipEntry(entry));
        zip.write("print('fate')".getBytes());
        zip.close();
    }

    /** Starts the launcher and waits until it opens the game. */
    private static void launch(Application app) throws Exception {
        Robolectric.buildActivity(CheckOBBActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(SDKFate.class.getName(), next.getComponent().getClassName());
    }
}
