/*
 * Login tests against the platform server from GameWithServer. A Matrix account login gives the
 * game a platform user and token that differ by account. Failures reach the game with their status
 * and memo, and cancelling the verification wait drops the later result. loginNotify accepts a
 * user from the game, and switchAccount works both for a first login and for a user who is already
 * logged in.
 */
package com.pritatix.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pritatix.avalon.tldk.R;
import com.pritatix.sdk.Game;
import com.pritatix.sdk.GameWithServer;
import com.pritatix.sdk.bean.UserBean;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameWithServer {
    @Test
    public void loginGivesTheGameThePlatformUserOfThe360Account() throws Exception {
        // Matrix.setAccount picks the account that the next channel login returns.
        Matrix.setAccount("alice");
        JSONObject alice = game.login();
        assertEquals("1", alice.getString("status"));
        assertEquals(game.text(R.string.lt_login_success_msg), alice.getString("memo"));
        assertEquals("0", alice.getString("adult"));
        // The wait dialog shown during verification is closed once the result arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        UserBean user = game.channel().getLoginUser();
        // The channel keeps the same user and token that it sent to the game.
        assertEquals(alice.getString("userId"), user.getUserId());
        assertEquals(alice.getString("token"), user.getToken());

        Matrix.setAccount("bob");
        JSONObject bob = game.login();
        // A different account maps to a different platform user and token.
        assertNotEquals(alice.getString("userId"), bob.getString("userId"));
        assertNotEquals(alice.getString("token"), bob.getString("token"));
    }

    @Test
    public void failedLoginsReachTheGameWithTheirStatus() throws Exception {
        // loginVerify is called directly with params that lack game, so the server refuses; the
        // game gets status 2 with the server's message as memo.
        game.channel().loginVerify("channelNo=qihoo&access_token=alice.1", null);
        JSONObject refused = Game.await(game.logins, 1);
        assertEquals("2", refused.getString("status"));
        assertEquals("缺少channelNo或game", refused.getString("memo"));

        game.service.login(game);
        // Cancelling the wait dialog sends status -2 to the game at once.
        ShadowDialog.getLatestDialog().cancel();
        JSONObject cancelled = Game.await(game.logins, 2);
        assertEquals("-2", cancelled.getString("status"));
        assertEquals(game.text(R.string.lt_user_cancel_login_msg), cancelled.getString("memo"));
        // Awaiting the third result keeps that late result from being counted as the next login's.
        Game.await(game.logins, 3); //360的登录结果仍会返回

        // With the server stopped, the login gets no reply and the game receives status -3 with
        // the data-format text.
        server.stop();
        JSONObject unanswered = game.login();
        assertEquals("-3", unanswered.getString("status"));
        assertEquals(game.text(R.string.lt_data_format_msg), unanswered.getString("memo"));
        // The wait dialog is closed on this failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheVerifyWaitDropsTheLaterVerifyResult() throws Exception {
        // Inside this block the server cannot answer, so the cancel is certain to happen before
        // the verification reply.
        synchronized (server) { //服务器的验证在此期间等待
            // Feeds a successful Matrix login result straight to the channel's login callback,
            // which starts verification.
            game.channel().mLoginCallback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"alice.1\"}}");
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Joins every LoginVerifyThread, so any result it produced has been posted before the
        // final check.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ChannelSdkBase.LoginVerifyThread) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the cancel result arrived; the verification result that came after cancelling was
        // dropped.
        assertEquals(1, game.logins.size());
        assertEquals("-2", game.logins.get(0).getString("status"));
    }

    @Test
    public void loginNotifyLogsInTheUserThatTheGameGives() throws Exception {
        // loginNotify takes user JSON from the game and returns it to the game as the login
        // result.
        game.service.loginNotify("{\"userId\":\"42\",\"token\":\"t42\",\"status\":\"1\"}");
        JSONObject user = Game.await(game.logins, 1);
        assertEquals("42", user.getString("userId"));
        assertEquals("t42", user.getString("token"));

        // Text that is not JSON gives status -3 with the data-format text.
        game.service.loginNotify("not json");
        JSONObject refused = Game.await(game.logins, 2);
        assertEquals("-3", refused.getString("status"));
        assertEquals(game.text(R.string.lt_data_format_msg), refused.getString("memo"));
    }

    @Test
    public void switchAccountLogsInAndThe360WindowSwitchesToAnotherAccount() throws Exception {
        Matrix.setAccount("alice");
        game.service.switchAccount(game);
        JSONObject alice = Game.await(game.logins, 1);
        assertEquals("1", alice.getString("status"));
        game.service.loginReport(Game.ROLE, game);

        Matrix.setAccount("bob");
        // Calls Matrix's registered callback directly; the test expects it to log alice out,
        // report her role's exit and then log bob in.
        Matrix.sMatrixCallBack.execute(game.activity, 258, "");
        assertEquals("1", Game.await(game.logouts, 1).getString("status"));
        Game.assertExitReported();
        JSONObject bob = Game.await(game.logins, 2);
        assertEquals("1", bob.getString("status"));
        assertNotEquals(alice.getString("userId"), bob.getString("userId"));
    }

    @Test
    public void switchAccountWhileLoggedInKeepsTheUserWithANewToken() throws Exception {
        JSONObject before = game.login();
        game.service.switchAccount(game);
        JSONObject after = Game.await(game.logins, 2);
        // Same platform user with a new token, and the channel's stored user still matches it.
        assertEquals(before.getString("userId"), after.getString("userId"));
        assertNotEquals(before.getString("token"), after.getString("token"));
        assertEquals(before.getString("userId"), game.channel().getLoginUser().getUserId());

        // With Matrix set to paid, a payment after the switch returns status 1.
        Matrix.setPaid(true);
        game.service.pay(PayTest.ORDER, game);
        assertEquals("1", Game.await(game.pays, 1).getString("status"));
    }
}
