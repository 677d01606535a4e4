package com.pritatix.sdk;

import org.junit.After;
import org.junit.Before;

import stubs.server.PlatformServer;

/** Tests of a game whose platform server stand-in runs on the port of the shipped settings. */
public abstract class GameWithServer {
    protected PlatformServer server;
    protected Game game;

    @Before
    public void startServer() throws Exception {
        server = Game.startServer();
        game = new Game();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
