package com.pritatix.sdk;

import org.junit.After;
import org.junit.Before;

import java.io.InputStreamReader;
import java.util.Properties;

import stubs.server.PlatformServer;

/** Tests of a game whose platform server stand-in runs on the port of the shipped settings. */
public abstract class GameWithServer {
    protected PlatformServer server;
    protected Game game;

    @Before
    public void startServer() throws Exception {
        Properties settings = new Properties();
        settings.load(new InputStreamReader(getClass().getResourceAsStream("/pritatix_config.properties"), "UTF-8"));
        server = PlatformServer.start(settings);
        game = new Game();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
