package com.pritatix.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pritatix.avalon.tldk.R;
import com.pritatix.sdk.Game;
import com.pritatix.sdk.GameWithServer;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameWithServer {
    /**
     * Every test sends this order and varies it by plain text replacement of orderId or money, so
     * those substrings must stay exactly as written.
     */
    static final String ORDER = "{\"money\":6,\"orderId\":\"g-1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"1\","
            + "\"productId\":\"p1\",\"productName\":\"60 gems\",\"notifyUri\":\"http://game/notify\",\"extInfo\":\"x\"}";

    @Test
    public void paidPaymentGivesTheGameThePlatformOrder() throws Exception {
        game.login();
        Matrix.setPaid(true);
        game.service.pay(ORDER, game);
        JSONObject first = Game.await(game.pays, 1);
        assertEquals("1", first.getString("status"));
        assertEquals("6", first.getString("money"));
        assertEquals(game.text(R.string.lt_pay_success_msg), first.getString("resultMsg"));

        // The server builds pritatixNo from a timestamp plus a running order counter, so two
        // accepted orders get different numbers.
        game.service.pay(ORDER.replace("g-1", "g-2"), game);
        JSONObject second = Game.await(game.pays, 2);
        assertEquals("1", second.getString("status"));
        assertNotEquals(first.getString("pritatixNo"), second.getString("pritatixNo"));
    }

    @Test
    public void unpaidPaymentFailsWithThe360Message() throws Exception {
        game.login();
        game.service.pay(ORDER, game);
        JSONObject unpaid = Game.await(game.pays, 1);
        assertEquals("2", unpaid.getString("status"));
        assertEquals("支付未完成", unpaid.getString("resultMsg"));
    }

    @Test
    public void refusedOrdersFailWithTheServerMessageAndType() throws Exception {
        game.login();
        // The server refuses money 0 as type 4, and the result message joins the server's message
        // and type with a colon.
        game.service.pay(ORDER.replace("\"money\":6", "\"money\":0"), game);
        JSONObject refused = Game.await(game.pays, 1);
        assertEquals("2", refused.getString("status"));
        assertEquals("充值金额错误:4", refused.getString("resultMsg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped no answer comes, and the expected message is the data-format
        // text followed by code -3.
        server.stop();
        game.service.pay(ORDER, game);
        JSONObject unanswered = Game.await(game.pays, 2);
        assertEquals(game.text(R.string.lt_data_format_msg) + ":-3", unanswered.getString("resultMsg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payWithNobodyLoggedInOnlyAsksForALogin() {
        game.service.pay(ORDER, game);
        // Runs the posted main-thread work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("需要登录才能执行此操作", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(game.pays.isEmpty());
    }
}
