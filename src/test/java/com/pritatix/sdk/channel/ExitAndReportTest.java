/*
 * Tests of leaving the game and of role reports through ChannelService, run against the platform
 * server started by GameWithServer. Logout and quit each report the role's exit to Matrix stats
 * before answering the game. Role reports become Matrix stats events, disconnect logs the channel
 * user out, and lifecycle calls reach Matrix in order.
 */
package com.pritatix.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pritatix.avalon.tldk.R;
import com.pritatix.sdk.Game;
import com.pritatix.sdk.GameWithServer;
import com.pritatix.sdk.callback.Callable;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitAndReportTest extends GameWithServer {
    @Test
    public void logoutReportsTheExitAndForgetsTheUser() throws Exception {
        game.login();
        // The exit event checked later names this role, so the role must be reported before
        // logout.
        game.service.loginReport(Game.ROLE, game);
        Matrix.setLogoutErrno(-1); //在360注销界面取消，仍是登录状态
        game.service.logout(game);
        // Idling runs any posted callbacks, so the empty list shows that the cancelled logout sent
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.logouts.isEmpty());

        Matrix.setLogoutErrno(0);
        game.service.logout(game);
        JSONObject logout = Game.await(game.logouts, 1);
        // A completed logout sends status "1" with the logout-success text as memo.
        assertEquals("1", logout.getString("status"));
        assertEquals(game.text(R.string.lt_logout_success_msg), logout.getString("memo"));
        Game.assertExitReported();
        // The channel's user is cleared, which the third logout below depends on.
        assertNull(game.channel().getLoginUser());

        game.service.logout(game);
        shadowOf(Looper.getMainLooper()).idle();
        // With no user, logout only shows this toast and sends no callback, so the count stays 1.
        assertEquals("需要登录才能执行此操作", ShadowToast.getTextOfLatestToast());
        assertEquals(1, game.logouts.size());
    }

    @Test
    public void quitReportsTheExitAndQuitsTheGame() throws Exception {
        // No login comes first, yet quit still reports the exit of the role given here.
        game.service.loginReport(Game.ROLE, game);
        game.service.quit(game);
        JSONObject quit = Game.await(game.quits, 1);
        assertEquals("1", quit.getString("status"));
        assertEquals(game.text(R.string.lt_quit_success_msg), quit.getString("memo"));
        Game.assertExitReported();
    }

    @Test
    public void roleReportsReachThe360Stats() {
        game.service.loginReport(Game.ROLE, game);
        game.service.createRoleReport(Game.ROLE, game);
        game.service.levelUpReport(Game.ROLE, game);
        List<String> events = Game.events();
        // Events are checked by position, so the three reports must log exactly these types in
        // call order.
        String[] types = {"enterServer", "createRole", "levelUp"};
        for (int i = 0; i < types.length; i++) {
            String event = events.get(i);
            for (String part : new String[]{"type=" + types[i], "roleid=r1", "rolename=Hero", "rolelevel=12", "zonename=S1"}) {
                assertTrue(event, event.contains(part));
            }
        }

        // With roleLevel changed to "twelve" the report adds no event, and the count stays at the
        // three above.
        game.service.levelUpReport(Game.ROLE.replace("12", "twelve"), game);
        assertEquals(3, Game.events().size());
    }

    @Test
    public void disconnectLogsTheChannelOut() throws Exception {
        game.login();
        final List<Integer> results = new ArrayList<Integer>();
        game.service.disconnect("qihoo", new Callable<Integer>() {
            public void call(Integer data) {
                results.add(data);
            }
        });
        // disconnect answers 0 before the looper is idled, ahead of the logout callback that
        // arrives through the looper.
        assertEquals(Arrays.asList(0), results);
        assertEquals("1", Game.await(game.logouts, 1).getString("status"));
    }

    @Test
    public void lifecycleCallsReachThe360Sdk() {
        // Clears earlier Matrix log lines so the list holds only these calls.
        ShadowLog.clear();
        game.service.onStart();
        game.service.onResume();
        game.service.onPause();
        game.service.onStop();
        game.service.onRestart();
        game.service.onNewIntent(new Intent());
        game.service.onActivityResult(1, 2, null);
        game.service.onDestroy();
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Matrix.TAG)) {
            calls.add(item.msg);
        }
        // Expected Matrix log lines in order: onActivityResult logs its two codes, and onDestroy
        // shows up as destroy.
        assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onNewIntent",
                "onActivityResult 1 2", "destroy"), calls);
    }
}
