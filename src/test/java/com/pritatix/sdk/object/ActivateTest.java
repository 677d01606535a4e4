/*
 * Checks that service.activate opens SdkActivity on the activation page, with the logged-in user
 * (if any) handed to the page's "jsObject" bridge. It also checks how the page's WebViewClient
 * reacts to load, link, error and SSL events, and that a configuration change keeps the activity
 * and applies the saved language.
 */
package com.pritatix.sdk.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.avalon.tldk.R;
import com.pritatix.sdk.GameWithServer;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.util.SdkConfigUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ActivateTest extends GameWithServer {
    /**
     * Takes the intent that activate started from the game activity and builds SdkActivity from
     * it, running setup so the page is created, started and resumed before the test reads it.
     */
    private ActivityController<SdkActivity> activate() {
        game.service.activate(game);
        return Robolectric.buildActivity(SdkActivity.class, shadowOf(game.activity).getNextStartedActivity()).setup();
    }

    /**
     * The object the page registered on its WebView under the name "jsObject", cast to
     * ActivateObject.
     */
    private static ActivateObject jsObject(SdkActivity page) {
        return (ActivateObject) shadowOf(page.getWebView()).getJavascriptInterface("jsObject");
    }

    @Test
    public void activateOpensTheActivationPageWithTheUser() throws Exception {
        SdkActivity page = activate().get();
        String url = SdkConfigUtil.getSdkConfig().getAccountUrl() + "/mobile/V4_0_0/Activation_code.html";
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
        // With nobody logged in, the page's user has no sid.
        assertNull(jsObject(page).mUserBean.getSid());

        JSONObject user = game.login();
        page = activate().get();
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
        // After login, the userId from the login result becomes the page user's sid.
        assertEquals(user.getString("userId"), jsObject(page).mUserBean.getSid());
    }

    @Test
    public void pageEventsOfTheSdkActivity() throws Exception {
        SdkActivity page = activate().get();
        WebView webView = page.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A dialog shows while the page loads, and finishing the load closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String next = SdkConfigUtil.getSdkConfig().getAccountUrl() + "/mobile/next.html";
        // A link under the account URL is loaded in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, next));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        // A link outside the account URL is also handled, but the WebView stays on the last page
        // and the link goes to a started activity as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://example.com/", shadowOf(page).getNextStartedActivity().getDataString());

        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://localhost:1/page.html");
        assertEquals("file:///android_asset/html/error.html", shadowOf(webView).getLastLoadedUrl());
        // The "\\A" delimiter makes the Scanner return the whole asset as one token.
        String errorPage = new Scanner(page.getAssets().open("html/error.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(errorPage.contains("jsObject.reload()"));
        // reload is posted to the main thread, so the looper must idle before the WebView shows
        // the URL that failed.
        jsObject(page).reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:1/page.html", shadowOf(webView).getLastLoadedUrl());

        // Single-element array so the anonymous handler can record the cancel from inside its
        // body.
        final boolean[] cancelled = {false};
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        // An SSL error is cancelled, not proceeded, and a toast tells the user the page could not
        // be loaded.
        assertTrue(cancelled[0]);
        assertEquals(page.getString(R.string.lt_analyze_page_fail_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configurationChangeAppliesTheSavedLanguage() {
        ActivityController<SdkActivity> controller = activate();
        SdkActivity page = controller.get();
        page.getSharedPreferences("preConfig", Context.MODE_PRIVATE).edit().putString("language", "zh").commit();
        Configuration config = new Configuration(page.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        // The same instance means the change was handled in place rather than by recreating the
        // activity, and the language read from "preConfig" is applied to its resources.
        assertTrue(page == controller.get());
        assertEquals("zh", page.getResources().getConfiguration().locale.getLanguage());
    }
}
