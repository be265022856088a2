/*
 * Starts CheckOBBActivity as the launcher, lets it unzip the OBB into FZdownloaded in internal
 * storage, and waits until it starts SDKFate. The first test then runs that intent to check the
 * Yogrt floating button and the server's config. The second test covers a missing OBB, an entry
 * that climbs out of the target folder, and a marker file that stops a second unzip.
 */
package com.obnezo.sword;

import static com.quadara.yogrt.android.YogrtTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nortator.fate.SDKFate;
import com.quadara.yogrt.android.WithYogrtServer;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.widget.FloatView;

import org.junit.Before;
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

/**
 * Starts the app from its launcher, with the Yogrt server stand-in: the OBB is unzipped, then the game opens with the
 * Yogrt SDK's floating button and the server's config.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends WithYogrtServer {
    private Application app;
    private File obb;
    private File out;
    private Intent next;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        // The OBB file name the launcher looks for in the OBB folder.
        obb = new File(app.getObbDir(), "main.1.com.obnezo.sword.obb");
        obb.delete(); // the external folder outlives a test
        // Where the launcher unzips the entries and leaves its done marker.
        out = new File(app.getFilesDir(), "FZdownloaded");
    }

    @Test
    public void launcherUnzipsTheObbAndOpensTheGame() throws Exception {
        writeObb("src/main.lua", "res/ui.json");
        CheckOBBActivity launch = launch();
        assertTrue(new File(out, "src/main.lua").isFile());
        assertTrue(new File(out, "main.1.com.obnezo.sword.obb.unziped").isFile());
        // The OBB holds two entries, and the status text is expected to end in "(2)".
        assertTrue(((TextView) launch.findViewById(R.id.textView_str)).getText().toString().endsWith("(2)"));

        // The intent the launcher started is run as is.
        ActivityController<SDKFate> game = Robolectric.buildActivity(SDKFate.class, next).setup();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        boolean floatShown = false;
        for (View v : wm.getViews()) {
            // The floating button counts only as a visible view added through the window manager.
            floatShown |= v instanceof FloatView && v.getVisibility() == View.VISIBLE;
        }
        assertTrue(floatShown);
        // The config comes from the server later, so the test waits for it.
        idleUntil(() -> YogrtSdk2.getInstance().getConfig() != null);
        assertEquals("Fate", YogrtSdk2.getInstance().getConfig().getAppName());
        game.pause().stop().destroy();
    }

    @Test
    public void launchSkipsAMissingObbRefusesEscapingEntriesAndUnzipsOnce() throws Exception {
        launch();
        // With no OBB the game still opens, but nothing is unzipped.
        assertFalse(out.exists());

        // The entry "../evil.lua" would land outside FZdownloaded; it is not written and no marker
        // is left.
        writeObb("../evil.lua");
        launch();
        assertFalse(new File(app.getFilesDir(), "evil.lua").exists());
        assertFalse(new File(out, "main.1.com.obnezo.sword.obb.unziped").exists());

        writeObb("src/main.lua");
        launch();
        File lua = new File(out, "src/main.lua");
        // A good OBB unzips and leaves the marker; after the file is deleted, the next launch
        // finds the marker and does not unzip again.
        assertTrue(lua.delete());
        launch();
        assertFalse(lua.exists());
    }

    /**
     * Writes a new OBB whose entries each hold the same short Lua line.
     */
    private void writeObb(String... entries) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        for (String entry : entries) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("print('fate')".getBytes());
        }
        zip.close();
    }

    /** Starts the launcher and waits until it opens the game. */
    private CheckOBBActivity launch() throws Exception {
        CheckOBBActivity launch = Robolectric.buildActivity(CheckOBBActivity.class).setup().get();
        next = null;
        // Polls up to 200 rounds of 20 ms, about 4 s, idling the main looper, for the activity the
        // launcher starts.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        // Every launch must end in SDKFate, even with no OBB or a refused one.
        assertNotNull(next);
        assertEquals(SDKFate.class.getName(), next.getComponent().getClassName());
        return launch;
    }
}
