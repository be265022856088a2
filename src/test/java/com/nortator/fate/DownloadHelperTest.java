/*
 * Runs DownloadHelper.downloadSyn against a local HTTP server and reads the reports it sends to
 * Lua through Cocos2dxLuaJavaBridge. Progress and the end come as onDownloadCallback with name,
 * current, total and isComp, and a failure comes as onDownloadErr. One test walks through several
 * cases in turn: resuming a 2000-byte partial file, asking again for a finished file, a server
 * that ignores Range, two downloads at once, and a stopped server. The recorded calls are cleared
 * before each case, and waitForLua idles the main looper until enough downloads have ended.
 */
package com.nortator.fate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge.LuaCall;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Lua's download: resumes a partial file with a Range request, reports progress and the end, or the error.
 * The server ignores Range for /whole.zip; the two /pair files are answered only once both are asked for. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void downloadResumesWithProgressAndReportsABadAddress() throws Exception {
        // Byte i holds i mod 256, so any misplaced or repeated chunk changes the file.
        final byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // A 3000-byte slice served for /pair/b.zip, so its total differs from the 5000 of every
        // other path.
        final byte[] other = Arrays.copyOfRange(content, 1000, 4000);
        // Range headers in arrival order, with null where none was sent or where /whole.zip
        // ignored it; the list is synchronized because the server's pool threads add to it.
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        // Each ranged /pair/ request counts this down, then waits up to 5 s for the other, so the
        // pair is answered only while both are in flight.
        final CountDownLatch pair = new CountDownLatch(2);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                byte[] body = path.equals("/pair/b.zip") ? other : content;
                String range = path.equals("/whole.zip") ? null : ex.getRequestHeaders().getFirst("Range");
                ranges.add(range);
                // The start offset is the header's digits: "bytes=2000-" gives 2000, and no header
                // gives 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (range != null && path.startsWith("/pair/")) {
                    pair.countDown();
                    try {
                        pair.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                // A start at or past the end, such as bytes=5000- on the 5000 bytes, is answered
                // 416 with no body.
                if (from >= body.length) {
                    ex.sendResponseHeaders(416, -1);
                    ex.close();
                    return;
                }
                // The status is 206 for a range and 200 otherwise, with the remaining length, e.g.
                // 3000 bytes from offset 2000.
                ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                OutputStream out = ex.getResponseBody();
                try {
                    out.write(body, from, body.length - from);
                } catch (IOException ignored) {
                    // the length probe hangs up without reading the body
                }
                ex.close();
            }
        });
        server.start();
        Fate fate = Robolectric.buildActivity(Fate.class).setup().get();
        Cocos2dxLuaJavaBridge.clearCalls();
        // The first 2000 bytes of the content are left on disk for the helper to resume.
        File local = new File(fate.getFilesDir(), "update/pack.zip");
        local.getParentFile().mkdirs();
        FileOutputStream partial = new FileOutputStream(local);
        partial.write(content, 0, 2000);
        partial.close();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String url = base + "/pack.zip";

        DownloadHelper.downloadSyn(new JSONObject().put("local_path", local.getPath()).put("remote_url", url).toString());
        List<LuaCall> calls = waitForLua(1);
        JSONObject last = new JSONObject(calls.get(calls.size() - 1).arg);
        assertEquals("onDownloadCallback", calls.get(0).name);
        assertTrue(calls.size() > 2);
        // The first report already counts past the 2000 bytes on disk, so progress includes what
        // was there before.
        assertTrue(new JSONObject(calls.get(0).arg).getLong("current") > 2000);
        assertTrue(last.getBoolean("isComp"));
        assertEquals(5000, last.getLong("current"));
        assertEquals(5000, last.getInt("total"));
        // The helper resumed with a Range from the existing length instead of starting over.
        assertTrue(ranges.contains("bytes=2000-"));
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));

        // asked again, the whole file is done at once
        Cocos2dxLuaJavaBridge.clearCalls();
        DownloadHelper.downloadSyn(new JSONObject().put("local_path", local.getPath()).put("remote_url", url).toString());
        // With the file already complete, the very first report is the end.
        assertTrue(new JSONObject(waitForLua(1).get(0).arg).getBoolean("isComp"));
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));

        // a server that sends the whole file for a range: it is written from the start
        File whole = new File(local.getParentFile(), "whole.zip");
        // The same 2000-byte head, but this server answers 200 with all 5000 bytes, so the file
        // must be rewritten from the start; appending would make it 7000 bytes.
        Files.write(whole.toPath(), Arrays.copyOf(content, 2000));
        Cocos2dxLuaJavaBridge.clearCalls();
        DownloadHelper.downloadSyn(new JSONObject().put("local_path", whole.getPath()).put("remote_url", base + "/whole.zip").toString());
        waitForLua(1);
        assertArrayEquals(content, Files.readAllBytes(whole.toPath()));

        // two downloads at once each keep their own file and reports
        Cocos2dxLuaJavaBridge.clearCalls();
        File a = new File(local.getParentFile(), "a.zip");
        File b = new File(local.getParentFile(), "b.zip");
        DownloadHelper.downloadSyn(new JSONObject().put("local_path", a.getPath()).put("remote_url", base + "/pair/a.zip").toString());
        DownloadHelper.downloadSyn(new JSONObject().put("local_path", b.getPath()).put("remote_url", base + "/pair/b.zip").toString());
        List<String> ends = new ArrayList<String>();
        for (LuaCall call : waitForLua(2)) {
            if (call.arg.contains("\"isComp\":true")) {
                JSONObject end = new JSONObject(call.arg);
                ends.add(end.getString("name") + " " + end.getLong("current") + " " + end.getInt("total"));
            }
        }
        Collections.sort(ends);
        // Each end report names its own local file with its own size, 5000 for a and 3000 for b;
        // sorting removes the order in which they finished.
        assertEquals(Arrays.asList(a.getPath() + " 5000 5000", b.getPath() + " 3000 3000"), ends);
        assertArrayEquals(content, Files.readAllBytes(a.toPath()));
        assertArrayEquals(other, Files.readAllBytes(b.toPath()));

        server.stop(0);
        Cocos2dxLuaJavaBridge.clearCalls();
        // With the server stopped the connection fails, and the first report is onDownloadErr.
        DownloadHelper.downloadSyn(new JSONObject().put("local_path", local.getPath() + ".2").put("remote_url", url).toString());
        assertEquals("onDownloadErr", waitForLua(1).get(0).name);
    }

    /** Idles the "GL thread" until this many downloads have sent their last report (end or error) to Lua. */
    private List<LuaCall> waitForLua(int downloads) throws Exception {
        List<LuaCall> calls = Cocos2dxLuaJavaBridge.getCalls();
        for (int i = 0; i < 500; i++) {
            int ends = 0;
            for (LuaCall call : calls) {
                // An end or an error is any call whose arg lacks "isComp":false, so progress
                // reports are not counted.
                ends += call.arg.contains("\"isComp\":false") ? 0 : 1;
            }
            if (ends >= downloads) {
                break;
            }
            // At most 500 rounds of 20 ms, about 10 s; if the count is never reached, the calls
            // gathered so far are returned and the caller's asserts fail.
            Thread.sleep(20);
            // Reports queued on the main looper run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            calls = Cocos2dxLuaJavaBridge.getCalls();
        }
        return calls;
    }
}
