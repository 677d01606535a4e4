/*
 * Hosts a web page for the SDK in a WebView. onCreate shows a loading dialog, sets orientation
 * from a property and builds the view bare or from a named layout. It then parses the user JSON,
 * attaches a bridge object built by reflection and loads the URL from the intent extras. The
 * WebViewClient closes the dialog when a page finishes, replaces failed loads with a bundled error
 * page while storing the failed URL in BaseObject.reloadUrl, and keeps only links on the launch
 * URL's host inside the WebView. onDestroy dismisses dialogs and destroys the WebView.
 */
package com.pritatix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.object.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class SdkActivity extends Activity {
	private WebView mWebView = null;
	private ProgressDialog dialog = null;
	private UserBean mLoginUser = null;
	
	@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is shown before any view exists so it covers the whole first load;
		// onPageFinished dismisses it, and onDestroy closes it if still showing.
		dialog = ProgressDialog.show(this, null,  ResUtil.getString(this, "lt_wait_page_load_msg"));
		// Only the exact property value "0" selects landscape; any other value, including a
		// missing one, gives portrait.
		if("0".equals(PropertiesUtil.getPropertiesValue("screenOrientation"))){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setFinishOnTouchOutside(false);
		Bundle extras = getIntent().getExtras();
		String layout = extras.getString("layout");
		// With no layout extra the WebView is the whole content; otherwise the named layout must
		// contain a view with id "webview".
		if (TextUtils.isEmpty(layout)){
			mWebView = new WebView(this);
			this.setContentView(mWebView);
		}
		else {
			int layoutResId = ResUtil.getResId(this, "layout", layout);
			setContentView(layoutResId);
			this.mWebView = findViewById(ResUtil.getResId(this, "id", "webview"));
		}
		
		// Must run after mWebView is assigned above, since it reads and changes that view's
		// settings.
		initWebView();

		String url = extras.getString("url");
		String objectName = extras.getString("objectName");
		String userInfo = extras.getString("userInfo");
		// If the JSON does not parse, mLoginUser stays null and that null is what the bridge
		// constructor receives.
		try {
			mLoginUser = new Gson().fromJson(userInfo, UserBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after mLoginUser is set so the bridge gets the parsed user; if no bridge can be
		// built, none is added and the page still loads.
		Object jsObject = getJsObject(objectName);
		if (jsObject != null) {
			mWebView.addJavascriptInterface(jsObject, "jsObject");
		}
		mWebView.loadUrl(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		WebSettings webSettings = this.mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		this.mWebView.getSettings().setBuiltInZoomControls(false);
		this.mWebView.getSettings().setSupportZoom(false);
		this.mWebView.getSettings().setDisplayZoomControls(false);

		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Kept so the error page's bridge can reload the page that failed.
				BaseObject.reloadUrl = failingUrl;
				view.loadUrl("file:///android_asset/html/error.html");
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler,
					SslError error) {
				// Cancelling stops the page that has the certificate error, and a toast tells the
				// user.
				handler.cancel();
				Toast.makeText(SdkActivity.this, ResUtil.getString(SdkActivity.this, "lt_analyze_page_fail_msg"), Toast.LENGTH_LONG).show();
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//jsObject只给打开的网站用，其他网站交给浏览器
				String site = Uri.parse(url).getAuthority();
				// Compares authorities, that is host plus any port or user info, so "a.com:8080"
				// and "a.com" count as different sites.
				if (site != null && site.equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("url")).getAuthority())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true in both branches stops the WebView from loading the link itself;
				// same-site links are loaded explicitly above.
				return true;
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				BaseUtil.logDebugMsg(ConstantUtil.TAG,"mWebView WebChromeClient" + consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			}
		});
	}
	
	// Creates the JavaScript bridge object by class name; null if it cannot be built
	private Object getJsObject(String objectName) {
		Object obj = null;
		try {
			Class<?> clazz = Class.forName(objectName);
			// The class needs a public constructor taking (Activity, WebView, UserBean) in that
			// order; any other shape throws, and null is returned.
			Constructor<?> constructor = clazz.getConstructor(Activity.class,WebView.class,UserBean.class);
			obj = constructor.newInstance(SdkActivity.this,mWebView,mLoginUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public void backBtnOnClick(View view) {
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	public WebView getWebView() {
		return this.mWebView;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		ProgressUtil.dismissPayTip();
		if(mWebView != null){
			mWebView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the saved language after each configuration change; an empty or missing value
		// leaves the locale as the system set it.
		String language = PreferencesUtil.getPreferences(this, "preConfig", "language");
		if(!TextUtils.isEmpty(language)){
			Locale locale = new Locale(language);
			PhoneUtil.setLanguage(this, locale);
		}
		
	}
}
