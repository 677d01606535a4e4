/*
 * Checks start-up: the test application is PritatixApplication and it initialised Matrix, and
 * initSDK registers QihooSdkUser as the Qihoo channel and hands the game Activity to Matrix.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.channel.qihoo.QihooSdkUser;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void applicationInitialisesThe360Sdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PritatixApplication);
        boolean initialised = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Matrix.TAG)) {
            // Matrix logs one line per call under its tag; |= keeps the flag true once a matching
            // line has been seen.
            initialised |= item.msg.equals("initInApplication " + PritatixApplication.class.getName());
        }
        assertTrue(initialised);
    }

    @Test
    public void initSdkSetsUpThe360ChannelOnTheGameActivity() {
        Game game = new Game();
        assertTrue(game.service.getChannel("Qihoo") instanceof QihooSdkUser);
        // Checks for the same Activity instance, not merely an equal one.
        assertSame(game.activity, Matrix.sActivity);
    }
}
