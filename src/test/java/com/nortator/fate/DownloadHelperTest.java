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
import java.util.List;

/** Lua's download: resumes a partial file with a Range request, reports progress and the end, or the error. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void downloadResumesWithProgressAndReportsABadAddress() throws Exception {
        final byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        final List<String> ranges = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.zip", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String range = ex.getRequestHeaders().getFirst("Range");
                ranges.add(range);
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                ex.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
                OutputStream out = ex.getResponseBody();
                try {
                    out.write(content, from, content.length - from);
                } catch (IOException ignored) {
                    // the length probe hangs up without reading the body
                }
                ex.close();
            }
        });
        server.start();
        Fate fate = Robolectric.buildActivity(Fate.class).setup().get();
        Cocos2dxLuaJavaBridge.clearCalls();
        File local = new File(fate.getFilesDir(), "update/pack.zip");
        local.getParentFile().mkdirs();
        FileOutputStream partial = new FileOutputStream(local);
        partial.write(content, 0, 2000);
        partial.close();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip";

        DownloadHelper.downloadSyn(new JSONObject().put("local_path", local.getPath()).put("remote_url", url).toString());
        List<LuaCall> calls = waitForLua();
        JSONObject last = new JSONObject(calls.get(calls.size() - 1).arg);
        assertEquals("onDownloadCallback", calls.get(0).name);
        assertTrue(calls.size() > 2);
        assertTrue(new JSONObject(calls.get(0).arg).getLong("current") > 2000);
        assertTrue(last.getBoolean("isComp"));
        assertEquals(5000, last.getLong("current"));
        assertEquals(5000, last.getInt("total"));
        assertTrue(ranges.contains("bytes=2000-"));
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));

        server.stop(0);
        Cocos2dxLuaJavaBridge.clearCalls();
        DownloadHelper.downloadSyn(new JSONObject().put("local_path", local.getPath() + ".2").put("remote_url", url).toString());
        assertEquals("onDownloadErr", waitForLua().get(0).name);
    }

    /** Idles the "GL thread" until the download thread's last report (end or error) reaches Lua. */
    private List<LuaCall> waitForLua() throws Exception {
        List<LuaCall> calls = Cocos2dxLuaJavaBridge.getCalls();
        for (int i = 0; i < 500 && (calls.isEmpty() || calls.get(calls.size() - 1).arg.indexOf("\"isComp\":false") > 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            calls = Cocos2dxLuaJavaBridge.getCalls();
        }
        return calls;
    }
}
