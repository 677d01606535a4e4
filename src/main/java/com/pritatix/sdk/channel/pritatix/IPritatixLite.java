/*
 * Contract for the platform's one-tap login service. It is initialised with the game's Activity,
 * callback and notification service and given the map of channels; it then drives fast or platform
 * login, logout, the logged-in user lookup and channel-bind checks. Connect results go to the
 * callback set through setConnectCallback.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.os.Handler;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

import java.util.Map;

/**
 * 平台一键登录服务，仅用于isFastLogin()为true的渠道
 */
public interface IPritatixLite {
	void init(Activity activity, IPritaTixCallback callback, CallBackService callBackService);

	Handler getHandler();

	void setChannelMap(Map<String, ChannelSdkBase> channelMap);

	void fastLogin();

	void pritatixLogin();

	void openSdkActivity(String action);

	void logout();

	UserBean getLoginUser();

	boolean isUserLogin();

	void checkChannelBindStatus(UserBean userBean);

	void setConnectCallback(Callable<Integer> callback);
}
