/*
 * Common base for the channel services a game drives. initSDK stores the game's Activity and
 * callback and reads the app number and name from the bundled properties. Each channel subclass
 * then implements login, logout, binding, activation and connect operations against that shared
 * state. Web pages are shown by starting SdkActivity with extras that name the page's JS object
 * class, its URL, the user JSON and an optional layout.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * 游戏调用的SDK服务基础类
 */
public abstract class BaseService {
	protected Activity mActivity; //游戏的Activity
	protected IPritaTixCallback mIPritaTixCallback; //游戏的回调
	protected String mGame; //应用编号
	protected String mGameName; //应用名称

	/**
	 * Reads config through PropertiesUtil, which loads the file on first use; a missing key leaves
	 * mGame or mGameName null.
	 */
	public void initSDK(Activity activity, IPritaTixCallback iPritaTixCallback) {
		mActivity = activity;
		mIPritaTixCallback = iPritaTixCallback;
		mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
		mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
	}

	public abstract void setChannel(String channelName);

	public abstract void pritatixLogin(IPritaTixCallback callback);

	public abstract boolean logout(IPritaTixCallback callback);

	public abstract void unbindAccount(IPritaTixCallback callback);

	public abstract void activate(IPritaTixCallback callback);

	public abstract void helperUnLogin(IPritaTixCallback callback);

	public abstract void connect(String channelType, Callable<Integer> callback);

	public abstract void disconnect(String channelType, Callable<Integer> callback);

	public abstract void getChannelExtInfo(String type, String jsonParams, Callable<String> callable);

	/**
	 * Empty by default, so only subclasses whose channel needs activity results override it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 打开SDK网页界面
	 *
	 * @param objectName 网页jsObject的类名
	 * @param url 网页地址
	 * @param userInfo 用户信息JSON
	 */
	protected void openSDKActivity(String objectName, String url, String userInfo) {
		// Passes a null layout, which is still put into the intent as a null extra.
		openSDKActivity(objectName, url, userInfo, null);
	}

	/**
	 * Requires initSDK first: mActivity is both the intent's package context and the Activity that
	 * starts SdkActivity.
	 */
	protected void openSDKActivity(String objectName, String url, String userInfo, String layout) {
		Intent intent = new Intent(mActivity, SdkActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("objectName", objectName);
		intent.putExtra("userInfo", userInfo);
		intent.putExtra("layout", layout);
		mActivity.startActivity(intent);
	}
}
