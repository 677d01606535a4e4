/*
 * Base JavaScript bridge for SDK web pages: keeps the page's Activity, WebView and user, and
 * exposes reload() to the page script.
 */
package com.pritatix.sdk.object;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatix.sdk.bean.UserBean;

/**
 * 网页的jsObject基础类
 */
public class BaseObject {
	/**
	 * Static, so one value is shared by every bridge instance; whatever was set last decides what
	 * reload loads.
	 */
	public static String reloadUrl; //加载失败的网页地址，错误页重新加载时使用

	protected Activity mActivity;
	protected WebView mWebView;
	protected UserBean mUserBean;

	public BaseObject(Activity activity, WebView webView, UserBean userBean) {
		mActivity = activity;
		mWebView = webView;
		mUserBean = userBean;
	}

	/**
	 * 错误页点击重新加载
	 */
	@JavascriptInterface
	public void reload() {
		// JavascriptInterface methods run on a WebView background thread, while WebView calls must
		// be made on the UI thread, hence runOnUiThread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mWebView.loadUrl(reloadUrl);
			}
		});
	}
}
