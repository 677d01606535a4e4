/*
 * JavaScript bridge for the activation-code page; it adds nothing to BaseObject's reload and its
 * stored Activity, WebView and user.
 */
package com.pritatix.sdk.object;

import android.app.Activity;
import android.webkit.WebView;

import com.pritatix.sdk.bean.UserBean;

/**
 * 激活码页面的jsObject
 */
public class ActivateObject extends BaseObject {
	public ActivateObject(Activity activity, WebView webView, UserBean userBean) {
		super(activity, webView, userBean);
	}
}
