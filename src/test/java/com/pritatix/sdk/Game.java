/*
 * Test harness that plays the game. It builds a Robolectric Activity and creates a ChannelService
 * for the qihoo channel, with itself as both the result callback and the notification service, and
 * it records each callback's JSON in a list per kind. Construction resets static channel state and
 * sets Matrix's account, paid and logout flags to defaults. Tests start an SDK action, then call
 * await, which drives the main looper until the expected number of results is present. events and
 * assertExitReported read the stats events that Matrix logs.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.qihoo.QihooSdkUser;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/** A game activity that embeds the SDK as the README shows, and records what the SDK calls back. */
public class Game implements IPritaTixCallback, CallBackService {
    /**
     * Role JSON for the report tests; roleId r1 and these values are what the stats event checks
     * look for.
     */
    public static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"zoneName\":\"S1\"}";

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ChannelService service;
    public final List<JSONObject> logins = new ArrayList<JSONObject>();
    public final List<JSONObject> pays = new ArrayList<JSONObject>();
    public final List<JSONObject> logouts = new ArrayList<JSONObject>();
    public final List<JSONObject> quits = new ArrayList<JSONObject>();

    public Game() {
        //静态状态在同一个沙箱的测试之间保留
        ReflectionHelpers.setStaticField(QihooSdkUser.class, "mQihooUserInfo", null);
        // Defaults each test can override: account player360, unpaid, and logout errno 0, which
        // lets logout complete.
        Matrix.setAccount("player360");
        Matrix.setPaid(false);
        Matrix.setLogoutErrno(0);
        // Observable notifies only when marked changed, so this override sets the flag first and
        // the notifyObservers call below really reaches its observers.
        Observable observable = new Observable() {
            @Override
            public void notifyObservers() {
                setChanged();
                super.notifyObservers();
            }
        };
        // The channel name is given padded and in lower case, while channel() looks it up as
        // "Qihoo"; StartTest checks that this lookup finds QihooSdkUser.
        service = new ChannelService(new String[]{" qihoo "}, observable, this);
        service.initSDK(activity, this);
        observable.notifyObservers();
    }

    public QihooSdkUser channel() {
        return (QihooSdkUser) service.getChannel("Qihoo");
    }

    public String text(int id) {
        return activity.getString(id);
    }

    /** Runs the main looper until the list holds count results; returns the last. */
    public static JSONObject await(List<JSONObject> results, int count) throws InterruptedException {
        // Gives up after 15 seconds; the assertion below then fails and shows the results seen so
        // far.
        long end = System.currentTimeMillis() + 15000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            // Results posted to the main looper arrive only when it is idled; the short sleep lets
            // background threads make progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("waited for result " + count + ", got " + results, results.size() >= count);
        // count is 1-based: await(list, 2) returns the second result.
        return results.get(count - 1);
    }

    public JSONObject login() throws InterruptedException {
        service.login(this);
        // Waits for one more result than is already recorded, so each login in a sequence returns
        // its own result.
        return await(logins, logins.size() + 1);
    }

    /** The stats events that Matrix received, oldest first. */
    public static List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Matrix.TAG)) {
            // Keeps only the Matrix log lines for stats events, dropping lifecycle and other
            // calls.
            if (item.msg.startsWith("statEventInfo")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    /** The last stats event is the exit of the role of Game.ROLE. */
    public static void assertExitReported() {
        List<String> events = events();
        // An empty list makes get(-1) throw, so the check also fails when nothing was reported.
        String exit = events.get(events.size() - 1);
        assertTrue(exit, exit.contains("type=exitServer") && exit.contains("roleid=r1"));
    }

    /**
     * Every callback must carry valid JSON; a parse failure fails the test and shows the raw text.
     */
    private static void add(List<JSONObject> results, String json) {
        try {
            results.add(new JSONObject(json));
        } catch (Exception e) {
            throw new AssertionError(json, e);
        }
    }

    public void loginCallBack(String result) {
        add(logins, result);
    }

    public void payCallBack(String result) {
        add(pays, result);
    }

    public void loginOutCallBack(String result) {
        add(logouts, result);
    }

    public void quitCallBack(String result) {
        add(quits, result);
    }

    /**
     * Both notification hooks do nothing, so only the IPritaTixCallback results are recorded.
     */
    public void loginCallBack(String result, IPritaTixCallback callback) {
    }

    public void payCallBack(String result, IPritaTixCallback callback) {
    }
}
