/*
 * Routes SDK calls such as login, pay, logout, account binding, reports and lifecycle events to
 * channel implementations loaded by reflection. The constructor keeps the trimmed channel names
 * and registers as an observer. When notified, update builds each channel and stores it in
 * mChannelMap under a capitalized name. For channels with fast login it also creates one shared
 * IPritatixLite service whose handler those channels use. mChannelSdkBase is the current channel:
 * update leaves it at the last channel built, and setChannel, connect and disconnect replace it.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.IPritatixLite;
import com.pritatix.sdk.object.ActivateObject;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SdkConfigUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ChannelService extends BaseService implements Observer {

	/**
	 * The channel most calls go to; null until update builds a channel, and set to null again when
	 * setChannel, connect or disconnect get a name that is not in the map.
	 */
	private ChannelSdkBase mChannelSdkBase = null;
	/**
	 * Keyed by the name with its first letter upper case and the rest lower case, e.g. "WEIXIN" is
	 * stored as "Weixin".
	 */
	private Map<String, ChannelSdkBase> mChannelMap = null;
	private List<String> mChannels = null;
	/**
	 * Created at most once, by the first fast-login channel that update builds; stays null if no
	 * channel uses fast login.
	 */
	private IPritatixLite mPritatixServiceLite;
	private CallBackService mCallBackService;
	
    public ChannelService(String[] channels,Observable observable,CallBackService callBackService) {
    	mChannels = new ArrayList<String>();
    	if(channels != null) {
    		for (String channelStr : channels) {
    			// Blank entries are dropped; each entry must itself be non-null, since trim is
    			// called on it.
    			if(!TextUtils.isEmpty(channelStr.trim())) {
    				mChannels.add(channelStr.trim());
    			}
    		}
    	}
        // No channels are built here; update builds them once the observable notifies, so the map
        // stays empty until then.
        observable.addObserver(this);
        mCallBackService = callBackService;
        mChannelMap = new HashMap<String, ChannelSdkBase>();
    }

	@Override
    public void initSDK(Activity activity,IPritaTixCallback iPritaTixCallback) {
    	super.initSDK(activity, iPritaTixCallback);
	}

	@Override
	public void setChannel(String channelName) {
		// Brings the name to the map's key form; a name not in the map sets the current channel to
		// null, after which most calls do nothing.
		channelName = channelName.substring(0, 1).toUpperCase() + channelName.substring(1).toLowerCase();
		mChannelSdkBase = mChannelMap.get(channelName);
	}
	
	public void resetChannelContext(ChannelSdkBase channelSdkBase) {
		channelSdkBase.changeContext(mActivity);
	}		

	/**
	 * Unlike setChannel, the name is looked up as given, so it must already be in key form, e.g.
	 * "Qq".
	 */
	public ChannelSdkBase getChannel(String channelName){
		return mChannelMap.get(channelName);
	}

    @SuppressWarnings("unchecked")
	public void update(Observable o, Object arg) {
		try {
			// One try wraps the whole loop, so an exception while handling one channel stops the
			// channels after it from being built.
			for (String channelName : mChannels) {
				channelName = channelName.substring(0, 1).toUpperCase() + channelName.substring(1).toLowerCase();
				ChannelSdkBase sdkUser = createChannelInstance(channelName);
				if (sdkUser != null) {
					sdkUser.setCallBackService(mCallBackService);
					sdkUser.setPritaTixCallback(mIPritaTixCallback);
					sdkUser.init();
					mChannelMap.put(channelName, sdkUser);
					// Each built channel becomes current in turn, so after the loop the current
					// channel is the last one in mChannels that was built.
					mChannelSdkBase = sdkUser;
					if(mChannelSdkBase.isFastLogin()) {
						if(mPritatixServiceLite == null) {
							Class<IPritatixLite> clazz = (Class<IPritatixLite>) Class.forName("com.pritatix.sdk.channel.pritatix.PritatixServiceLite");
							mPritatixServiceLite = clazz.newInstance();	
							mPritatixServiceLite.init(mActivity, mIPritaTixCallback, mCallBackService);
						}
						// All fast-login channels share the handler of the single lite service.
						mChannelSdkBase.setHandler(mPritatixServiceLite.getHandler());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Done after the loop so the lite service gets the map with every channel that was built.
		if(mPritatixServiceLite != null) {
			mPritatixServiceLite.setChannelMap(mChannelMap);
		}
    }
    
    @SuppressWarnings("unchecked")
	private ChannelSdkBase createChannelInstance(String channelName) {
        // For "Qq" this gives com.pritatix.sdk.channel.qq.QqSdkUser; the class needs a public
        // (Activity, String) constructor, otherwise the error is printed and null is returned.
        String className = "com.pritatix.sdk.channel." + channelName.toLowerCase() + "." + channelName + "SdkUser";
        ChannelSdkBase sdkUser = null;
        try {
			Class<ChannelSdkBase> clazz = (Class<ChannelSdkBase>) Class.forName(className);
			Constructor<ChannelSdkBase> constructor = clazz.getConstructor(Activity.class,String.class);
			sdkUser = constructor.newInstance(mActivity, channelName);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return sdkUser;
    }

	public void login(IPritaTixCallback iPritaTixCallback) {
		if (iPritaTixCallback != null) {
			mIPritaTixCallback = iPritaTixCallback;
		}
		// Fast-login channels hand login to the lite service; others show a cancellable progress
		// dialog, and cancelling it reports a failed login with code "-2".
		if(mChannelSdkBase != null) {
			if(mChannelSdkBase.isFastLogin()) {
				mPritatixServiceLite.fastLogin();
			}else {
				ProgressUtil.show(mActivity, ResUtil.getString(mActivity, "lt_hint_text"), ResUtil.getString(mActivity, "lt_wait_login_msg"), new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mChannelSdkBase.loginFailNotify("-2", ResUtil.getString(mActivity, "lt_user_cancel_login_msg"));
					}
				});
				mChannelSdkBase.doSdkLogin(iPritaTixCallback);
			}
		}
	}
	
	@Override
	public void pritatixLogin(IPritaTixCallback iPritaTixCallback) {
		if(iPritaTixCallback != null) {
			this.mIPritaTixCallback = iPritaTixCallback;
		}
		if(mPritatixServiceLite != null) {
			mPritatixServiceLite.pritatixLogin();
		}
	}

	public void register(IPritaTixCallback iPritaTixCallback) {
		mPritatixServiceLite.openSdkActivity("register");
	}

	public void findPwd(IPritaTixCallback iPritaTixCallback) {
		mPritatixServiceLite.openSdkActivity("findPwd");	
	}

	public void qqLogin(IPritaTixCallback iPritaTixCallback) {
		if(mChannelSdkBase != null) {
			ProgressUtil.show(mActivity, ResUtil.getString(mActivity, "lt_hint_text"), ResUtil.getString(mActivity, "lt_wait_login_msg"), new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mChannelSdkBase.loginFailNotify("-2", ResUtil.getString(mActivity, "lt_user_cancel_login_msg"));
				}
			});
			mChannelSdkBase.doSdkQqLogin(iPritaTixCallback);
		}
	}

	public void wxLogin(IPritaTixCallback iPritaTixCallback) {
		if(mChannelSdkBase != null) {
			ProgressUtil.show(mActivity, ResUtil.getString(mActivity, "lt_hint_text"), ResUtil.getString(mActivity, "lt_wait_login_msg"), new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mChannelSdkBase.loginFailNotify("-2", ResUtil.getString(mActivity, "lt_user_cancel_login_msg"));
			}});
			mChannelSdkBase.doSdkWxLogin(iPritaTixCallback);
		}
	}

	public void pay(String payDataJson, IPritaTixCallback iPritaTixCallback) {
		if (iPritaTixCallback != null) {
			mIPritaTixCallback = iPritaTixCallback;
		}
		if(mChannelSdkBase != null) {
			// Pays through the current channel unless it names a pay proxy that is in the map; a
			// proxy name with no matching channel falls back to the current one.
			ChannelSdkBase payChannel = mChannelSdkBase;
			String payProxy = mChannelSdkBase.getPayProxy();
			if(!TextUtils.isEmpty(payProxy)){
				// Same key form as the map, e.g. "alipay" becomes "Alipay".
				payProxy = payProxy.substring(0, 1).toUpperCase() + payProxy.substring(1).toLowerCase();
				if(mChannelMap.get(payProxy) != null) {
					payChannel = mChannelMap.get(payProxy);
				}
			}
			payChannel.doSdkPay(payDataJson, iPritaTixCallback);
		}
	}
	
	@Override
	public boolean logout(IPritaTixCallback callback) {

		if(mChannelSdkBase != null) {
			// For fast-login channels, logout runs only after the user confirms in a dialog, and
			// the negative button just closes it; the method returns true before any choice is
			// made.
			if(mChannelSdkBase.isFastLogin()) {
				CustomAlertDialog builder = new CustomAlertDialog(mActivity);
				builder.setTitle(ResUtil.getString(mActivity, "lt_logout_text"));
				builder.setMessage(ResUtil.getString(mActivity, "lt_logout_msg"));
				builder.setPositiveButton(ResUtil.getString(mActivity, "lt_logout_text"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if(mPritatixServiceLite != null) {
							mPritatixServiceLite.logout();
						}
					}
				});
				builder.setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.create().show();
			}else {
				mChannelSdkBase.doSdkLogout(callback);
			}
		}
		return true;
	}

	public boolean quit(IPritaTixCallback iPritaTixCallback) {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.doSdkQuit(iPritaTixCallback);
		}
		return true;
	}

	public void switchAccount(IPritaTixCallback iPritaTixCallback) {
		if(mChannelSdkBase != null) {
			if(iPritaTixCallback != null) {
				mIPritaTixCallback = iPritaTixCallback;
			}
			mChannelSdkBase.doSdkSwitchAccount(iPritaTixCallback);
		}
		
	}
	
	public void bindAccount(IPritaTixCallback iPritaTixCallback) {
		if(iPritaTixCallback != null) {
			this.mIPritaTixCallback = iPritaTixCallback;
			
		}
		// Needs both a current channel and the lite service; if either is missing nothing happens.
		if(mChannelSdkBase != null && mPritatixServiceLite != null) {
			UserBean pritatixLoginUser = mPritatixServiceLite.getLoginUser();
			if (pritatixLoginUser == null) {
				Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_LONG).show();
			}else {
				UserBean channelLoginUser = mChannelSdkBase.getLoginUser();
				// If the channel already has a logged-in user, its cid and channel type are sent
				// with the game id to the lite service to check bind status; otherwise the
				// channel's own bind flow runs.
				if(channelLoginUser != null) {
					UserBean userBean = new UserBean();
					userBean.setGame(mGame);
					userBean.setCid(channelLoginUser.getCid());	
					userBean.setChannelType(channelLoginUser.getChannelType());
					mPritatixServiceLite.checkChannelBindStatus(userBean);
				}else {
					mChannelSdkBase.doSdkBindAccount(iPritaTixCallback);
				}
			}
		}
	}
	
	@Override
	public void unbindAccount(IPritaTixCallback callback) {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.doSdkUnbindAccount(callback);
		}
	}

	/**
	 * This and the lifecycle methods below forward only to the current channel and do nothing
	 * while none is set.
	 */
	public void onResume() {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.onResume();
		}
	}
	
	public void onPause() {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.onPause();
		}
	}

	public void onRestart() {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.onRestart();
		}
	}

	public void onStop() {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.onStop();
		}
	}

	public void onStart() {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.onStart();
		}
	}
	
	public void onDestroy() {
		if(mChannelSdkBase != null){
			mChannelSdkBase.onDestroy();
		}
	}
	
	public void onNewIntent(Intent intent) {
		if(mChannelSdkBase != null){
			mChannelSdkBase.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mChannelSdkBase != null){
			mChannelSdkBase.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void activate(IPritaTixCallback callback) {
		String url = "Activation_code.html";
		openSDKActivity(ActivateObject.class.getName(), url);
	}
	
	public void loginReport(String reportDataJson,IPritaTixCallback iPritaTixCallback) {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.loginReport(reportDataJson);
		}
	}

	public void createRoleReport(String reportDataJson,IPritaTixCallback iPritaTixCallback) {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.createRoleReport(reportDataJson);
		}
	}

	public void levelUpReport(String reportDataJson,IPritaTixCallback iPritaTixCallback) {
		if(mChannelSdkBase != null) {
			mChannelSdkBase.levelUpReport(reportDataJson);
		}
	}
	
	private void openSDKActivity(String objectName,String url) {
		if(mChannelSdkBase != null) {
			UserBean pritatixLoginUser = mChannelSdkBase.getLoginUser();
			// Joins the account URL, a fixed path and the page name, e.g. "Activation_code.html"
			// from activate.
			url = SdkConfigUtil.getSdkConfig().getAccountUrl()
					+ "/mobile/V4_0_0/" + url;
			// Uses an empty UserBean when the channel has no user, so the page still opens; sid
			// and cookie are then copied from userId and token.
			if(pritatixLoginUser == null){
				pritatixLoginUser = new UserBean();
			}
			pritatixLoginUser.setSid(pritatixLoginUser.getUserId());
			pritatixLoginUser.setCookie(pritatixLoginUser.getToken());
			openSDKActivity(objectName, url,pritatixLoginUser.objToStr());
		}
	}

	public void loginNotify(String userResultJson) {
		if(mChannelSdkBase != null) {
			UserBean userBean = null;
			try {
				userBean = new Gson().fromJson(userResultJson,UserBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Input that does not parse or parses to null is reported as failure code -3;
			// otherwise only token, status and userId are passed on.
			if(userBean == null) {
				mChannelSdkBase.loginFailNotify(-3,ResUtil.getString(mActivity, "lt_data_format_msg"));
			}else {
				Bundle bundle = new Bundle();
				bundle.putString("token", userBean.getToken());
				bundle.putString("status", userBean.getStatus());
				bundle.putString("userId", userBean.getUserId());
				mChannelSdkBase.loginSuccessNotify(bundle);
			}
		}
	}
	
	public void helper(String roleLevel, String roleName, String server,IPritaTixCallback callback) {
		if(mPritatixServiceLite != null) {
			// Requires a logged-in lite-service user, because that user's username and sid go into
			// the query string.
			if(mPritatixServiceLite.isUserLogin()) {
				UserBean userBean = mPritatixServiceLite.getLoginUser();
				String url = SdkConfigUtil.getSdkConfig().getHelpUrl() + "/sdk/game_problem.do?";
				Map<String,Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("username", userBean.getUsername());
				paramsMap.put("game", mGame);
				paramsMap.put("gameName", mGameName);
				paramsMap.put("sid", userBean.getSid());
				paramsMap.put("roleName", roleName);
				paramsMap.put("gameZone", server);
				paramsMap.put("roleLevel", roleLevel);
				String language = PhoneUtil.getLanguage(mActivity);
				// Only the language code "zh" selects zh_CN; every other language gets en_US.
				if("zh".equals(language)) {
					paramsMap.put("lang", "zh_CN");
				}else{
					paramsMap.put("lang", "en_US");
				}
				url += formatParams(paramsMap);
				openSDKActivity("BaseObject",url,userBean.objToStr(),"helper");
			}else {
				Toast.makeText(mActivity, "进入客服专区失败T_T", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void helperUnLogin(IPritaTixCallback callback) {
		
	}
	
	/**
	 * Joins entries as key=value separated by "&", encoding only the values with Uri.encode. Keys
	 * are used as given, the order follows the map's iteration, and an empty map gives "".
	 */
	private String formatParams(Map<String,Object> params) {
		StringBuffer sbr = new StringBuffer("");
		for(Map.Entry<String,Object> entry : params.entrySet()){
			if(!"".equals(sbr.toString())){
				sbr.append("&");
			}
			sbr.append(entry.getKey());
			sbr.append("=");
			sbr.append(Uri.encode(String.valueOf(entry.getValue())));
		}
		return sbr.toString();
	}

	@Override
	public void connect(String channelType, Callable<Integer> callback) {
		if(mPritatixServiceLite != null) {
			channelType = channelType.substring(0, 1).toUpperCase() + channelType.substring(1).toLowerCase();
			mPritatixServiceLite.setConnectCallback(callback);
			UserBean pritatixLoginUser = mPritatixServiceLite.getLoginUser();
			if(pritatixLoginUser != null) {
				mChannelSdkBase = mChannelMap.get(channelType);
				if(mChannelSdkBase != null) {
					// An empty bind field, or one that does not contain the channel's type number
					// as text, leads to binding; otherwise the account is switched. For example,
					// type 3 is found in "1,3".
					if(TextUtils.isEmpty(pritatixLoginUser.getBind()) || !pritatixLoginUser.getBind().contains(String.valueOf(mChannelSdkBase.getChannelType()))) {
						bindAccount(mIPritaTixCallback);
					}else {
						switchAccount(mIPritaTixCallback);
					}
				}
			}else {
				Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void disconnect(String channelType, Callable<Integer> callback) {
		// Sets the current channel from the name even when the name is not in the map; the
		// callback gets 0 only after a found channel's logout has been called.
		channelType = channelType.substring(0, 1).toUpperCase() + channelType.substring(1).toLowerCase();
		mChannelSdkBase = mChannelMap.get(channelType);
		if(mChannelSdkBase != null) {
			mChannelSdkBase.doSdkLogout(null);
			callback.call(0);
		}
	}

	@Override
	public void getChannelExtInfo(String type, String jsonParams, Callable<String> callable) {
		// Looks up the channel without changing the current one; for an unknown type the callable
		// is never called.
		String channelName = type.substring(0,1).toUpperCase() + type.substring(1).toLowerCase();
		ChannelSdkBase channelSdk = mChannelMap.get(channelName);
		if(channelSdk != null) {
			channelSdk.getChannelExtInfo(jsonParams, callable);
		}
	}
}
