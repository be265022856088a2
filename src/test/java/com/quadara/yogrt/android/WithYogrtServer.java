package com.quadara.yogrt.android;

import com.quadara.yogrt.server.YogrtServerStub;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the tests that run the SDK against the server stand-in: it serves the class, and each test closes its game. */
public abstract class WithYogrtServer {
    protected static YogrtServerStub sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = YogrtTestHelper.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @After
    public void closeGame() {
        YogrtTestHelper.closeGame();
    }
}
