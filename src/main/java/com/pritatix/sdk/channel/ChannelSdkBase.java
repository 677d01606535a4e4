/*
 * Bridges a game and one channel SDK: subclasses do the channel-specific login, logout, quit and
 * payment, while this base verifies logins and places orders against the configured server on
 * background threads. Results reach the game by posting Messages to mHandler, which builds the
 * JSON callback strings. LoginVerifyThread turns the verify response into what=0 or what=2.
 * generateOrder starts PayThread, and a placed order posts what=3 so doChannelPay runs.
 * payNotify2Server pushes payment results with retries, keeping a DES-encrypted record in a file
 * until the server answers. mLoginUser, mPritatixNo, mAmount and the static isPaying/mLastPayTime
 * pair are written on worker threads and read on the handler thread.
 */
package com.pritatix.sdk.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.FileLogUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SdkConfigUtil;
import com.pritatix.sdk.util.StringUtil;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * SDK基础基础方法封装
 */
public abstract class ChannelSdkBase {
    /**
     * Values for mAction. doSdkBindAccount sets BIND_ACTION before reusing the login flow.
     * doSdkSwitchAccount resets it to LOGIN_ACTION when nobody is logged in.
     */
    public static final int LOGIN_ACTION = 0;
    public static final int BIND_ACTION = 1;
    public static final int PAY_ACTION = 2;

    protected Activity mActivity; //上下文对象
    protected String mChannelName; //渠道
    protected int mAction = LOGIN_ACTION; //0：登录；1：绑定；2：支付；
    protected String mChannelNo; //渠道编号
    protected String mGame; //应用编号
    protected String mGameName; //应用名称
    protected int mChannelType; //渠道类型
    /**
     * Appended to the SDK config's login URL by LoginVerifyThread. The constructor tries the plain
     * property key first and then a key suffixed with the channel name.
     */
    private String mLoginVerifyUrl; //验证uri
    protected String mPayOrderUrl; //下单uri
    protected String mPritatixNo; //平台充值单号
    protected String mAmount; //充值金额
    protected UserBean mLoginUser; //用户登录信息
    protected IPritaTixCallback mIPritaTixCallback;
    protected CallBackService mCallBackService;
    /**
     * Milliseconds during which generateOrder ignores another request while isPaying is still
     * true; see generateOrder for a worked case.
     */
    protected int mPayTimeout = 10000; //充值防重复点击间隔
    /**
     * Static, so the double-click guard and isPaying are shared by every instance in the process,
     * not kept per channel object.
     */
    private static long mLastPayTime = 0; //防重复点击
    protected static boolean isPaying = false; //充值标记
    /**
     * Any nonzero value makes generateOrder run payNotify2Server before placing a new order. With
     * 2, channelBalanceQuery is also consulted when no saved record exists.
     */
    protected int mPayNotifyType = 0; //充值强行推送方式：0:不强行推送；1:强行推送；2：先查询余额，再强行推送
    /**
     * Appended to the config pay URL to form the endpoint that doPayNotify posts to.
     */
    protected String mPayNotifyUrl; //强制推送地址
    /**
     * Changes how LoginVerifyThread and PayThread read failures. With 0 the response type field
     * drives the result. Otherwise the status is mapped through ResUtil.getErrorcodeString, and
     * login also copies priority.
     */
    protected int mResponseType = 0; //0:使用http状态返回code；1:使用json中status返回code
    /**
     * Name of the file that holds the pending pay-notify record. There is one per channel number
     * and game pair, so a new saved record shares the slot of an older one.
     */
    private String mOrderSaveFileName; //订单保存文件名

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the object must
     * be built on the main thread for the dialogs and callbacks below to run there.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resultData;
            switch (msg.what) {
                // mLoginUser is filled before onLoginSuccess runs, so the hook sees the new userId
                // and token. Both the callback service and the game callback get the same JSON.
                case 0: //登录成功
                    ProgressUtil.dismiss();
                    Bundle data = msg.getData();
                    if (null == mLoginUser) {
                        mLoginUser = new UserBean();
                    }
                    mLoginUser.setUserId(data.getString("userId"));
                    mLoginUser.setToken(data.getString("token"));
                    mLoginUser.setGame(mGame);
                    mLoginUser.setChannelNo(mChannelNo);

                    onLoginSuccess(data);

                    LoginBackBean loginBackBean = new LoginBackBean();

                    // adult is overwritten only when present, so an earlier value on a reused
                    // mLoginUser survives a login that does not send it.
                    String adult = data.getString("adult");
                    if(!TextUtils.isEmpty(adult)){
                        mLoginUser.setAdult(adult);
                        loginBackBean.setAdult(adult);
                    }

                    loginBackBean.setToken(data.getString("token"));
                    loginBackBean.setGame(mGame);
                    loginBackBean.setChannelNo(mChannelNo);
                    loginBackBean.setUserId(data.getString("userId"));
                    loginBackBean.setStatus(data.getString("status"));
                    // type defaults to an empty string when the bundle lacks it, unlike the other
                    // fields, which stay null.
                    loginBackBean.setType(data.getString("type", ""));
                    loginBackBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));

                    resultData = loginBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if (null != mCallBackService) {
                        mCallBackService.loginCallBack(resultData, mIPritaTixCallback);
                    }
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.loginCallBack(resultData);
                    }
                    break;
                // status defaults to "2" when the sender gave none. Unlike success, only the game
                // callback is told, not mCallBackService.
                case 2: //登录失败
                    ProgressUtil.dismiss();
                    data = msg.getData();
                    onLoginFail(data);
                    String status = data.getString("status", "2");
                    String memo = data.getString("memo");
                    LoginBackBean backBean = new LoginBackBean();
                    backBean.setStatus(status);
                    backBean.setMemo(memo);

                    resultData = backBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.loginCallBack(resultData);
                    }
                    break;
                // Reached after PayThread got a platform order number. The pay tip is dismissed
                // only after doChannelPay returns, and isPaying stays true until a later what 4, 5
                // or 6 arrives.
                case 3: //开始支付
                    //调用SDK进行支付
                    data = msg.getData();
                    doChannelPay(data);
                    ProgressUtil.dismissPayTip();
                    break;
                // The failure type from payFailNotify travels in arg1 and is appended to the text,
                // e.g. resultMsg "format error" with type -3 gives "format error:-3".
                case 4: //下单失败
                    ProgressUtil.dismissPayTip();
                    data = msg.getData();
                    PayBackBean payBackBean = new PayBackBean();
                    payBackBean.setStatus("2");
                    // Clearing isPaying here lets generateOrder accept the next request at once,
                    // without waiting for mPayTimeout.
                    payBackBean.setResultMsg(data.getString("resultMsg") + ":" + msg.arg1);
                    resultData = payBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.payCallBack(resultData);
                    }
                    isPaying = false; //充值标志
                    break;
                // mAmount and mPritatixNo come from the last getPayParams call and the last
                // PayThread. A later order overwrites them before this message is handled, so the
                // values reported are the latest ones.
                case 5: //充值成功
                    ProgressUtil.dismissPayTip();
                    data = msg.getData();
                    onPaySuccess(data);
                    PayBackBean successBackBean = new PayBackBean();
                    successBackBean.setStatus("1");
                    successBackBean.setPritatixNo(mPritatixNo);
                    successBackBean.setMoney(mAmount);
                    successBackBean.setResultMsg(ResUtil.getString(mActivity, "lt_pay_success_msg"));
                    resultData = successBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if (null != mCallBackService) {
                        // The callback service prefers the reportData saved with the pushed order
                        // and falls back to the generic success JSON when none was attached.
                        String payReportData = data.getString("reportData");
                        if (TextUtils.isEmpty(payReportData)) {
                            payReportData = resultData;
                        }
                        mCallBackService.payCallBack(payReportData, mIPritaTixCallback);
                    }
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.payCallBack(resultData);
                    }
                    isPaying = false; //充值标志
                    break;
                // Message.getData creates an empty Bundle when none was set, so the empty what=6
                // sent from the dialog's cancel button lands in the fallback text.
                case 6: //充值失败
                    ProgressUtil.dismissPayTip();
                    data = msg.getData();
                    String resultMsg;
                    if (null != data && !TextUtils.isEmpty(data.getString("resultMsg"))) {
                        resultMsg = data.getString("resultMsg");
                    } else {
                        resultMsg = ResUtil.getString(mActivity, "lt_pay_fail_msg");
                    }
                    PayBackBean failBackBean = new PayBackBean();
                    failBackBean.setStatus("2");
                    failBackBean.setResultMsg(resultMsg);
                    resultData = failBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.payCallBack(resultData);
                    }
                    isPaying = false; //充值标志
                    break;
                // A missing status counts as success ("1"), and only a status of "1" forgets the
                // logged-in user. A failed logout keeps mLoginUser for later switch-account calls.
                case 7: //注销登录
                    ProgressUtil.dismiss();
                    LoginBackBean logoutBack = new LoginBackBean();
                    data = msg.getData();
                    if (null != data && !TextUtils.isEmpty(data.getString("status"))) {
                        logoutBack.setStatus(data.getString("status"));
                    } else {
                        logoutBack.setStatus("1");
                    }
                    if (null != data && !TextUtils.isEmpty(data.getString("memo"))) {
                        logoutBack.setMemo(data.getString("memo"));
                    } else {
                        logoutBack.setMemo(ResUtil.getString(mActivity, "lt_logout_success_msg"));
                    }
                    if ("1".equals(logoutBack.getStatus())) {
                        mLoginUser = null; //用户登录信息
                    }
                    resultData = logoutBack.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.loginOutCallBack(resultData);
                    }
                    break;
                // Same defaulting as logout, but no progress dialog is dismissed and mLoginUser is
                // left untouched.
                case 8: //退出游戏
                    LoginBackBean quitBack = new LoginBackBean();
                    data = msg.getData();
                    if (null != data && !TextUtils.isEmpty(data.getString("status"))) {
                        quitBack.setStatus(data.getString("status"));
                    } else {
                        quitBack.setStatus("1");
                    }
                    if (null != data && !TextUtils.isEmpty(data.getString("memo"))) {
                        quitBack.setMemo(data.getString("memo"));
                    } else {
                        quitBack.setMemo(ResUtil.getString(mActivity, "lt_quit_success_msg"));
                    }
                    resultData = quitBack.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if (null != mIPritaTixCallback) {
                        mIPritaTixCallback.quitCallBack(resultData);
                    }
                    break;
            }
        }
    };

    /**
     * Reads channel number, game and verify/order paths from the properties through
     * PropertiesUtil. mChannelType is not set here and stays 0 unless a subclass assigns it.
     */
    public ChannelSdkBase(Activity activity, String channelName) {
        mActivity = activity;
        mChannelName = channelName;
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mLoginVerifyUrl = PropertiesUtil.getPropertiesValue("loginVerifyUrl");
        // Fallback key example: channelName "abc" makes the key loginVerifyUrlabc.
        if(TextUtils.isEmpty(mLoginVerifyUrl)){
            mLoginVerifyUrl = PropertiesUtil.getPropertiesValue("loginVerifyUrl" + channelName);
        }
        mPayOrderUrl = PropertiesUtil.getPropertiesValue("payOrderUrl");
        // Without a configured payOrderUrl the default path is used, appended to the config pay
        // URL in PayThread.
        if (TextUtils.isEmpty(mPayOrderUrl)) {
            mPayOrderUrl = "/terrace/notify_back!payRecord.action";
        }
        // E.g. channel number c1 and game g1 give c1_g1_order.txt.
        mOrderSaveFileName = mChannelNo + "_" + mGame + "_order.txt";
    }

    /**
     * 在Activity销毁重建，并且通知部分接口不销毁需要重新调接口，因mActivty为旧的导致资源ID获取失败
     *
     * @param activity
     */
    public void changeContext(Activity activity) {
        // Later ResUtil lookups and dialogs use whichever Activity was set last, so call this
        // after the Activity is recreated.
        mActivity = activity;
    }

    /**
     * sdk初始化
     */
    public abstract void init();

    /**
     * 渠道登录
     */
    public abstract void doSdkLogin(IPritaTixCallback callback);

    /**
     * sdk注销
     */
    public abstract void doSdkLogout(IPritaTixCallback callback);

    /**
     * sdk退出
     */
    public abstract void doSdkQuit(IPritaTixCallback callback);

    /**
     * sdk渠道微信登录
     */
    public void doSdkWxLogin(IPritaTixCallback callback) {
    }

    /**
     * sdk渠道qq登录
     */
    public void doSdkQqLogin(IPritaTixCallback callback) {
    }

    /**
     * 一键登录
     *
     * @param callback
     */
    public void doSdkAutoLogin(IPritaTixCallback callback) {
    }

    /**
     * 下单成功后调用渠道的支付
     *
     * @param bundle
     */
    public abstract void doChannelPay(Bundle bundle);

    /**
     * 渠道支付
     *
     * @param params
     * @param callback
     */
    public abstract void doSdkPay(String params, IPritaTixCallback callback);

    /**
     * 渠道支付通用方法
     *
     * @param paramsMap
     */
    public void doSdkPay(Map paramsMap) {
    }

    /**
     * 充值成功后回调的方法（部分渠道SDK代码中不好实现）
     */
    protected void onPaySuccess(Bundle data) {
    }

    /**
     * 用户登录成功后的处理方法
     *
     * @param data
     */
    public void onLoginSuccess(Bundle data) {
    }

    /**
     * 用户登录失败后的处理方法
     *
     * @param data
     */
    public void onLoginFail(Bundle data) {
    }

    /**
     * sdk账号中心
     */
    public void doSdkAccountCenter() {
    }

    /**
     * sdk绑定帐号
     */
    public void doSdkBindAccount(IPritaTixCallback callback) {
        // mAction must be set before doSdkLogin so the subclass can tell bind from login. Nothing
        // here resets it after the bind finishes.
        mAction = BIND_ACTION;
        //通过该变量mAction，告诉渠道SDK是绑定还是登录
        doSdkLogin(callback);
    }

    /**
     * sdk解除绑定 default Not Support
     */
    public void doSdkUnbindAccount(IPritaTixCallback callback) {
    }

    /**
     * 切换账号,如果渠道SDK支持切换账号时重写，默认重新验证当前账号或重新登录;
     *
     * @param callback
     */
    public void doSdkSwitchAccount(final IPritaTixCallback callback) {
        // With a logged-in user, the stored token and cid are re-verified against the server
        // instead of showing the channel login again.
        if (null != mLoginUser) { //原走帐号切换
            Map<String, Object> paramsMap = getVerifyParams();

            paramsMap.put("token", mLoginUser.getToken());
            paramsMap.put("cid", mLoginUser.getCid());

            // The verify response's token is reused as both userpwd and pwd. channelType and
            // userId come from the current mLoginUser, not from the response.
            loginVerify(loginFormat(paramsMap), new IChannelLoginData() {
                @Override
                public Bundle onLoginVerify(Map<String, String> map) {
                    Bundle data = new Bundle();
                    data.putString("username", map.get("username"));
                    data.putString("userpwd", map.get("token"));
                    data.putString("pwd", map.get("token"));
                    data.putString("cookie", map.get("cookie"));
                    data.putString("sid", map.get("sid"));
                    data.putString("bind", map.get("bind"));
                    data.putString("channelType", mLoginUser.getChannelType());
                    data.putString("userId", mLoginUser.getUserId());
                    data.putString("userName", map.get("username"));
                    return data;
                }
            });
            return;
        } else { //重新登录
            // Without a user this falls back to a fresh login, resetting mAction in case an
            // earlier bind left it at BIND_ACTION.
            mAction = LOGIN_ACTION;
            doSdkLogin(callback);
            return;
        }
    }

    /**
     * 查询余额，返回待推送的订单数据，在子线程中调用
     */
    protected Map<String, String> channelBalanceQuery() {
        // Runs on payNotify2Server's worker thread. Returning null means nothing to push, so the
        // pending payAction runs; a map must carry params and optionally reportData.
        return null;
    }


    //接口回调区**************************

    /**
     * CP基础游戏信息提交接口
     *
     * @param params
     */
    public void loginReport(String params) {
    }

    /**
     * 创建角色上报接口
     *
     * @param params
     */
    public void createRoleReport(String params) {
    }

    /**
     * 玩家升级上报接口
     *
     * @param params
     */
    public void levelUpReport(String params) {
    }

    /**
     * 获取渠道扩展信息
     *
     * @param params
     * @param callable
     */
    public void getChannelExtInfo(String params, Callable<String> callable) {
    }

    /**
     * 界面恢复时回调
     */
    public void onResume() {
    }

    /**
     * 界面暂停时回调
     */
    public void onPause() {
    }

    /**
     * 界面重新启动时回调
     */
    public void onRestart() {
    }

    /**
     * 界面停止时回调
     */
    public void onStop() {
    }

    /**
     * 界面启动时回调
     */
    public void onStart() {
    }

    /**
     * 界面销毁时回调
     */
    public void onDestroy() {
        // Drops queued login/pay messages so no callbacks fire on a destroyed Activity. Work
        // already running on threads can still post new ones afterwards.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 下次点击启动时回调
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * 接口请求返回处理
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    //**************************接口回调区end

    protected String loginFormat(Map<String, Object> paramMap) {
        //登录SDK通用参数
        StringBuffer sbr = new StringBuffer("");
        // Joins entries as key=value with &, with no URL encoding. Order follows HashMap
        // iteration, and null values become the text null. E.g. channelNo=c1 and game=g1 give
        // "channelNo=c1&game=g1" or the reverse.
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            // An empty buffer marks the first entry, so no leading & is written.
            if (!"".equals(sbr.toString())) {
                sbr.append("&");
            }
            sbr.append(entry.getKey());
            sbr.append("=");
            sbr.append(String.valueOf(entry.getValue()));
        }

        return sbr.toString();
    }

    /**
     * 登录验证，显示等待框并在子线程中请求验证
     *
     * @param params
     * @param channelLoginData
     */
    public void loginVerify(String params, IChannelLoginData channelLoginData) {
        // The thread is created before the dialog so the dialog's cancel listener can flag it. The
        // request starts right away on the caller's thread, in parallel with showing the dialog on
        // the UI thread.
        final LoginVerifyThread verifyThread = new LoginVerifyThread(params, channelLoginData);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.dismiss();
                ProgressUtil.show(mActivity, ResUtil.getString(mActivity, "lt_hint_text"),
                        ResUtil.getString(mActivity, "lt_wait_verify_msg"), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The flag is only checked once the HTTP call returns, so a
                                // cancelled request still completes but its result is dropped.
                                verifyThread.mCancelled = true;
                                // Status -2 tells the game that the user dismissed the verify
                                // wait.
                                loginFailNotify(-2, ResUtil.getString(mActivity, "lt_user_cancel_login_msg"));
                            }
                        });
            }
        });
        verifyThread.start();
    }

    /**
     * 生成充值订单
     *
     * @param params
     * @param channelPayData
     */
    public void generateOrder(final String params, final IChannelPayData channelPayData) {
        // E.g. with mPayTimeout 10000, a first order at t=1000 and isPaying still true, a tap at
        // t=6000 is dropped silently and one at t=11000 goes ahead. When isPaying is false, every
        // tap goes through.
        Date date = new Date();
        long ts = date.getTime();
        if (!isPaying || (ts - mLastPayTime >= mPayTimeout)) { //防连续点击充值
            mLastPayTime = ts;
            isPaying = true; //充值标志
            // PayThread starts only from the callback, which payNotify2Server runs when it finds
            // nothing to push. The callback may run on a worker thread.
            if (0 != mPayNotifyType) { //先推送未完成的订单
                // 3 is the number of push attempts made for a saved or queried order.
                payNotify2Server(null, null, 3, new Callable() {
                    @Override
                    public void call(Object data) {
                        new PayThread(params, channelPayData).start();
                    }
                });

            } else {
                new PayThread(params, channelPayData).start();
            }
        }
    }

    /**
     * @return
     */
    public Map<String, Object> getVerifyParams() {
        //登录SDK通用参数
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // needActivate comes from the SDK config on every call, so config changes apply to the
        // next verify.
        paramMap.put("channelNo", mChannelNo);
        paramMap.put("game", mGame);
        paramMap.put("needActivate", SdkConfigUtil.getSdkConfig().getNeedActivate());
        // Fast-login channels also send the device serial and media property for server-side
        // account lookup.
        if (this.isFastLogin()) {
            paramMap.put("serial", PhoneUtil.getUniqueSerial(mActivity));
            paramMap.put("media", PropertiesUtil.getPropertiesValue("media"));
        }

        return paramMap;
    }

    /**
     * 获取下单请求参数
     *
     * @param strJson
     * @return
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getPayParams(String strJson) {
        // Returns null only when Gson fails to parse. Numbers in the game's JSON come back as
        // Double, which is why money is converted through Double.
        Map<String, Object> strMap = new HashMap<String, Object>();
        try {
            Gson gson = new Gson();
            strMap = gson.fromJson(strJson, strMap.getClass());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        //不变化参数直接获取,必须传入
        String channelNo = mChannelNo;
        String game = mGame;

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("channelNo", channelNo);
        paramsMap.put("game", game);
        paramsMap.put("imei", PhoneUtil.getImei(mActivity));
        paramsMap.put("apkSign", ApkUtil.getApkFileSign(mActivity));
        paramsMap.put("apkSize", ApkUtil.getApkSize(mActivity));
        // money must be present and numeric, or Double.valueOf throws. Fractions are truncated:
        // money 6.9 gives amount 6, and mAmount keeps "6" for the success callback.
        int amount = Double.valueOf(String.valueOf(strMap.get("money"))).intValue();
        mAmount = String.valueOf(amount); //保存页面提交的充值金额
        //充值金额,向服务器根据验证获取的真实金额
        paramsMap.put("amount", amount);
        //加入签名sign，参数#分隔，MD5小写生成sign
        String params = channelNo + "#" + game + "#" + strMap.get("orderId") + "#" + paramsMap.get("amount") + "#pritatix";
        String sign = DigestUtils.md5Hex(params).toLowerCase();
        paramsMap.put("sign", sign);

        //不同字段的空值处理
        String userId = strMap.get("userId") != null ? String.valueOf(strMap.get("userId")) : null;
        // An empty or missing userId in the game's JSON falls back to the logged-in user. With no
        // user, the empty value is sent as given.
        if (StringUtil.isEmpty(userId) && mLoginUser != null) {
            paramsMap.put("userId", mLoginUser.getUserId());
        } else {
            paramsMap.put("userId", userId);
        }

        paramsMap.put("roleId", strMap.get("roleId"));
        paramsMap.put("roleName", strMap.get("roleName"));
        paramsMap.put("gameOrderNo", strMap.get("orderId"));
        paramsMap.put("gameArea", strMap.get("zoneId"));

        paramsMap.put("notifyUrl", strMap.get("notifyUri"));
        paramsMap.put("productId", strMap.get("productId"));
        // For game wd the config product name always wins, even if the game passed one.
        if ("wd".equals(game)) {
            paramsMap.put("productName", SdkConfigUtil.getSdkConfig().getProductName());

        } else if (strMap.get("productName") != null && !"".equals(strMap.get("productName"))) {
            paramsMap.put("productName", strMap.get("productName"));
        } else {
            paramsMap.put("productName", SdkConfigUtil.getSdkConfig().getProductName());
        }

        // Each double quote in extInfo gets a backslash, e.g. a"b becomes a\"b, before the value
        // is stored.
        if (strMap.get("extInfo") != null && !"".equals(strMap.get("extInfo"))) {
            strMap.put("extInfo", String.valueOf(strMap.get("extInfo")).replaceAll("\"", "\\\\\""));
        }
        paramsMap.put("extInfo", strMap.get("extInfo"));

        paramsMap.put("ratio", strMap.get("ratio"));

        // Keys with null values are kept in the map and are written by payFormat as the text null.
        return paramsMap;
    }

    /**
     * 获取下单请求参数（签名包含sid，缺少productId时返回null）
     *
     * @param strJson
     * @return
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getPayForeignParams(String strJson) {
        // Same as getPayParams, except that the user goes in as sid, the sign also covers sid,
        // productName and ratio are omitted, and a missing productId gives null.
        Map<String, Object> strMap = new HashMap<String, Object>();
        try {
            Gson gson = new Gson();
            strMap = gson.fromJson(strJson, strMap.getClass());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        //不变化参数直接获取,必须传入
        String channelNo = mChannelNo;
        String game = mGame;

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("channelNo", channelNo);
        paramsMap.put("game", game);
        paramsMap.put("imei", PhoneUtil.getImei(mActivity));
        paramsMap.put("apkSign", ApkUtil.getApkFileSign(mActivity));
        paramsMap.put("apkSize", ApkUtil.getApkSize(mActivity));
        int amount = Double.valueOf(String.valueOf(strMap.get("money"))).intValue();
        mAmount = String.valueOf(amount); //保存页面提交的充值金额
        //充值金额,向服务器根据验证获取的真实金额
        paramsMap.put("amount", amount);
        //不同字段的空值处理
        String userId = strMap.get("userId") != null ? String.valueOf(strMap.get("userId")) : null;
        if (StringUtil.isEmpty(userId) && mLoginUser != null) {
            paramsMap.put("sid", mLoginUser.getUserId());
        } else {
            paramsMap.put("sid", userId);
        }

        //加入签名sign，参数#分隔，MD5小写生成sign
        String params = channelNo + "#" + game + "#" + strMap.get("orderId") + "#" + paramsMap.get("amount") + "#"
                + paramsMap.get("sid") + "#pritatix";
        String sign = DigestUtils.md5Hex(params).toLowerCase();
        paramsMap.put("sign", sign);

        paramsMap.put("roleId", strMap.get("roleId"));
        paramsMap.put("roleName", strMap.get("roleName"));
        paramsMap.put("gameOrderNo", strMap.get("orderId"));
        paramsMap.put("gameArea", strMap.get("zoneId"));
        paramsMap.put("notifyUrl", strMap.get("notifyUri"));

        if (strMap.get("extInfo") != null && !"".equals(strMap.get("extInfo"))) {
            strMap.put("extInfo", String.valueOf(strMap.get("extInfo")).replaceAll("\"", "\\\\\""));
        }
        paramsMap.put("extInfo", strMap.get("extInfo"));

        // The null return happens after mAmount was already updated, so a rejected call still
        // changes the amount reported later.
        Object product = strMap.get("productId");
        paramsMap.put("productId", product);
        if (null != product) {
            return paramsMap;
        } else {
            return null;
        }
    }

    public UserBean getLoginUser() {
        return mLoginUser;
    }

    /**
     * 设置通知服务层
     *
     * @param callBack
     */
    public void setCallBackService(CallBackService callBack) {
        mCallBackService = callBack;
    }

    /**
     * 渠道验证完成通知时数据封装
     */
    public void loginSuccessNotify(Bundle data) {
        // Safe to call from a worker thread. The Bundle must hold userId and token, since the
        // what=0 handler reads them.
        Message msg = obtainMessage();
        msg.what = 0;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * 通知渠道登录失败
     */
    public void loginFailNotify(String type, String message) {
        // The status text is passed through as given, e.g. the server's type field or "2".
        Message msg = obtainMessage();
        Bundle data = new Bundle();
        data.putString("status", type);
        data.putString("memo", message);
        msg.what = 2;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * 通知渠道登录失败
     */
    public void loginFailNotify(int type, String message) {
        // Numeric status codes such as -2 through -5 are turned into text for the what=2 handler.
        Message msg = obtainMessage();
        Bundle data = new Bundle();
        data.putString("status", String.valueOf(type));
        data.putString("memo", message);
        msg.arg1 = 2;
        msg.what = 2;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * 通知下单失败
     *
     * @param message
     */
    private void payFailNotify(int type, String message) {
        // The type travels in arg1 rather than in the Bundle, and the what=4 handler appends it to
        // resultMsg.
        Message msg = obtainMessage();
        Bundle data = new Bundle();
        msg.what = 4;
        data.putString("resultMsg", message);
        msg.setData(data);
        msg.arg1 = type;
        mHandler.sendMessage(msg);
    }

    /**
     * 通过统一接口将供生成充值单号时调用
     *
     * @param paramMap
     * @return
     */
    protected String payFormat(Map<String, Object> paramMap) {
        // Builds a params={...} body with every value quoted. roleName and extInfo are URL-encoded
        // as UTF-8 and the rest are raw, e.g. game g1 and roleName "A B" give
        // params={"game":"g1","roleName":"A+B"}.
        StringBuffer sbr = new StringBuffer("params={");
        try {
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                // Comparing against the bare prefix detects the first entry, which gets no leading
                // comma.
                if (sbr.toString().equals("params={")) {
                    sbr.append("\"");
                } else {
                    sbr.append(",\"");
                }

                sbr.append(entry.getKey());
                sbr.append("\"");
                sbr.append(":\"");

                if("roleName".equals(entry.getKey()) || "extInfo".equals(entry.getKey())){
                    sbr.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                }else{
                    sbr.append(String.valueOf(entry.getValue()));
                }

                sbr.append("\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sbr.append("\"");
        }

        sbr.append("}");
        return sbr.toString();
    }

    /**
     * 创建消息
     *
     * @return
     */
    protected Message obtainMessage() {
        // Taking the Message from mHandler ties it to the current handler. The channel name in obj
        // lets a receiver tell which channel sent it.
        Message msg = mHandler.obtainMessage();
        msg.obj = mChannelName;

        return msg;
    }

    /**
     * 登录验证线程
     */
    class LoginVerifyThread extends Thread {
        private String mParams;
        private IChannelLoginData mChannelLoginData; //渠道登录
        /**
         * volatile because the cancel listener sets it on the UI thread while run reads it on this
         * thread.
         */
        private volatile boolean mCancelled = false; //等待框已取消，不再通知验证结果

        public LoginVerifyThread(String params, IChannelLoginData channelLoginData) {
            mParams = params;
            mChannelLoginData = channelLoginData;
        }

        @Override
        public void run() {
            // Blocking POST with a 25000 ms timeout. A null bean covers a network failure and an
            // unparsable reply alike.
            BaseBean baseBean = HttpUtil.httpPostJson(BaseBean.class, SdkConfigUtil.getSdkConfig().getLoginUrl() + mLoginVerifyUrl,
                    mParams, 25000);
            if (mCancelled) {
                return;
            }
            if (null == baseBean) {
                loginFailNotify(-3, ResUtil.getString(mActivity, "lt_data_format_msg")); //返回数据格式错误
                return;
            } else {
                // Success is either the literal "success" or BaseConstantUtil.STATUS_SUCCESS.
                // message then holds a JSON object as text, which must include token.
                if ("success".equals(baseBean.getStatus()) || BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus())) {
                    String message = baseBean.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        loginFailNotify(-4, ResUtil.getString(mActivity, "lt_login_error_msg")); //登录失败
                        return;
                    } else {
                        Map<String, String> map = null;
                        try {
                            Gson gson = new Gson();
                            // Parse errors are swallowed, and the null map below turns them into
                            // the generic -4 failure.
                            map = gson.fromJson(message, Map.class);
                        } catch (Exception e) {
                        }

                        if (null == map) {
                            loginFailNotify(-4, ResUtil.getString(mActivity, "lt_login_error_msg")); //登录失败
                            return;
                        }

                        String token = map.get("token");
                        if (TextUtils.isEmpty(token)) {
                            loginFailNotify(-4, ResUtil.getString(mActivity, "lt_login_error_msg")); //登录失败
                            return;
                        }

                        Bundle data;
                        // The channel callback can add fields or veto the login by returning null.
                        // Token and timestamp are then added on top, overwriting keys of the same
                        // name.
                        if (null != mChannelLoginData) { //是否需要渠道参数
                            data = mChannelLoginData.onLoginVerify(map);
                            if (null == data) {
                                loginFailNotify(-3, ResUtil.getString(mActivity, "lt_data_format_msg")); //返回数据格式错误
                                return;
                            }
                        } else {
                            data = new Bundle();
                        }

                        data.putString("token", token); //将token登录接口字段公用
                        data.putString("timestamp", map.get("timestamp"));
                        // String.valueOf means a missing priority arrives as the text null and a
                        // Gson number as e.g. 1.0.
                        if (0 != mResponseType) {
                            data.putString("priority", String.valueOf(map.get("priority")));
                        }

                        // With mResponseType 0 a success status is still rejected (-5) unless type
                        // is 1 or 9. Otherwise type, defaulting to "1", becomes the status.
                        if (0 == mResponseType && !"1".equals(baseBean.getType()) && !"9".equals(baseBean.getType())) {
                            loginFailNotify(-5, ResUtil.getString(mActivity, "lt_login_error_msg")); //登录失败
                        } else {
                            data.putString("status", TextUtils.isEmpty(baseBean.getType()) ? "1" : baseBean.getType());
                            loginSuccessNotify(data);
                        }
                    }
                } else {
                    // In mode 0 the server's type and message are passed through unchanged as the
                    // failure status and text.
                    if (0 == mResponseType) {
                        loginFailNotify(baseBean.getType(), baseBean.getMessage());
                    } else {
                        // For fast login with status 10012 and a known user, a what=10 message
                        // with action create, cid and channelType is posted instead of a failure.
                        if(isFastLogin() && "10012".equals(baseBean.getStatus()) && null != mLoginUser){
                            //该未激活过
                            Bundle data = new Bundle();
                            data.putString("action", "create");
                            data.putString("cid", mLoginUser.getCid());
                            data.putString("channelType", mLoginUser.getChannelType());
                            Message msg = obtainMessage();
                            msg.what = 10;
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            return;
                        }

                        // A mapped text has XXX replaced by the verify label and the server
                        // message (or the status when there is none) appended in brackets, e.g.
                        // "XXX failed" becomes "<label> failed(10003)".
                        String strMsg = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
                        if (TextUtils.isEmpty(strMsg)) {
                            loginFailNotify(baseBean.getType(), baseBean.getMessage());
                        } else {
                            strMsg = strMsg.replace("XXX", ResUtil.getString(mActivity, "lt_login_verify_text"));
                            if(TextUtils.isEmpty(baseBean.getMessage())){
                                strMsg += "(" + baseBean.getStatus() + ")";
                            }else{
                                strMsg += "(" + baseBean.getMessage() + ")";
                            }
                            loginFailNotify("2", strMsg);
                        }
                    }
                }
            }
        }
    }

    /**
     * 登录验证数据
     */
    public interface IChannelLoginData {
        /**
         * Receives the parsed verify map. The returned Bundle becomes the login data, and null
         * makes the login fail with -3.
         */
        Bundle onLoginVerify(Map<String, String> map);
    }

    /**
     * 生成订单数据
     */
    public interface IChannelPayData {
        /**
         * Receives the parsed order map. The returned Bundle is passed to doChannelPay, and null
         * fails the order with -3.
         */
        Bundle onGenerateOrder(Map<String, String> map);
    }

    /**
     * 下单线程
     */
    class PayThread extends Thread {
        private String mParams;
        /**
         * May be null, in which case only pritatixNo reaches doChannelPay.
         */
        private IChannelPayData mChannelPayData; //渠道参数

        public PayThread(String params, IChannelPayData channelPayData) {
            mParams = params;
            mChannelPayData = channelPayData;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void run() {
            //等待进入充值处理
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressUtil.showPayTip(mActivity, //等待处理支付数据
                            ResUtil.getString(mActivity, "lt_wait_order_msg"));
                }
            });

            BaseUtil.logDebugMsg(ConstantUtil.TAG, mParams);

            // 5000 ms timeout. As in login, a null bean covers both network failure and bad JSON.
            BaseBean baseBean = HttpUtil.httpPostJson(BaseBean.class, SdkConfigUtil.getSdkConfig().getPayUrl() + mPayOrderUrl,
                    mParams, 5000);
            if (null == baseBean) {
                payFailNotify(-3, //返回数据格式错误
                        ResUtil.getString(mActivity, "lt_data_format_msg"));
                return;
            } else {
                if ("success".equals(baseBean.getStatus()) || BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus())) {
                    String message = baseBean.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        payFailNotify(-4, //下单失败
                                ResUtil.getString(mActivity, "lt_order_fail_msg"));
                        return;
                    } else {
                        Map<String, String> map = null;
                        try {
                            Gson gson = new Gson();
                            map = gson.fromJson(message, Map.class);
                        } catch (Exception e) {
                        }

                        if (null == map) {
                            payFailNotify(-4, //下单失败
                                    ResUtil.getString(mActivity, "lt_order_fail_msg"));
                            return;
                        }

                        Bundle data;
                        if (null != mChannelPayData) { //是否需要渠道参数
                            data = mChannelPayData.onGenerateOrder(map);
                            if (null == data) {
                                payFailNotify(-3, //返回数据格式错误
                                        ResUtil.getString(mActivity, "lt_data_format_msg"));
                                return;
                            }
                        } else {
                            data = new Bundle();
                        }

                        // The platform order number is required. It is kept in mPritatixNo for the
                        // success callback and doPayNotify, and is also put in the Bundle for
                        // doChannelPay.
                        String pritatixNo = map.get("pritatixNo"); //平台订单号
                        if (TextUtils.isEmpty(pritatixNo)) {
                            payFailNotify(-4, //下单失败
                                    ResUtil.getString(mActivity, "lt_order_fail_msg"));
                            return;
                        } else {
                            mPritatixNo = pritatixNo; //平台订单号
                            data.putString("pritatixNo", pritatixNo);
                            Message msg = obtainMessage();
                            msg.setData(data);
                            // what=3 hands control to doChannelPay on the handler's thread, where
                            // the channel SDK is expected to start its own payment UI.
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    // A non-numeric or missing type falls back to 0, which the what=4 handler
                    // shows as ":0".
                    if (0 == mResponseType) {
                        int type = 0;
                        try {
                            type = Integer.parseInt(baseBean.getType());
                        } catch (Exception e) {
                        }
                        payFailNotify(type, baseBean.getMessage());
                    } else {
                        // Same error-code mapping as login, but the server message is always
                        // appended, even when empty.
                        String strMsg = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
                        if (TextUtils.isEmpty(strMsg)) {
                            payFailNotify(0, baseBean.getMessage());
                        } else {
                            strMsg = strMsg.replace("XXX", ResUtil.getString(mActivity, "lt_pay_order_text"));
                            strMsg += "(" + baseBean.getMessage() + ")";
                            payFailNotify(0, strMsg);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置登录验证地址
     */
    public void setLoginVerifyUrl(String mLoginVerifyUrl) {
        // Replaces the path set by the constructor. It is read when the next LoginVerifyThread
        // runs.
        this.mLoginVerifyUrl = mLoginVerifyUrl;
    }

    /**
     * 设置消息处理Handler
     */
    public void setHandler(Handler mHandler) {
        // Messages sent after this go to the new handler, since obtainMessage and every send use
        // the field.
        this.mHandler = mHandler;
    }

    /**
     * 设置充值标志
     */
    public void setIsPaying(boolean isPaying) {
        // isPaying is static, so this changes the guard for every instance.
        this.isPaying = isPaying;
    }

    /**
     * 设置回调接口
     *
     * @param callback
     */
    public void setPritaTixCallback(IPritaTixCallback callback) {
        mIPritaTixCallback = callback;
    }

    /**
     * 是否为一键登录
     *
     * @return
     */
    public boolean isFastLogin() {
        // Overriding to true adds serial/media to verify params and enables the 10012 activation
        // branch.
        return false;
    }

    /**
     * @return
     */
    public String getPayProxy() {
        return null;
    }

    /**
     * 返回渠道类型
     *
     * @return
     */
    public int getChannelType() {
        // Stays 0 unless a subclass assigns mChannelType.
        return mChannelType;
    }

    /**
     * 充值提示框
     */
    public void showPayNotifyFailDialog() {
        // Builds a dialog, so it must run on the UI thread, as in payNotify2Server's failure path.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(ResUtil.getString(mActivity, "lt_hint_text"));
        builder.setMessage(ResUtil.getString(mActivity, "lt_ask_pay_try_again_msg"));

        builder.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Confirm retries from the saved record with three more attempts and no follow-up
                // action.
                payNotify2Server(null, null, 3, null);
            }
        });

        builder.setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Cancel lets the subclass react, then an empty what=6 reports failure to the game
                // and clears isPaying.
                onCancelPayNotify();
                mHandler.sendEmptyMessage(6);
            }
        });

        builder.create().show();
    }

    /**
     * 点击取消强通后,特定渠道需要在同步调用发货接口等优化
     */
    protected void onCancelPayNotify() {
    }

    /**
     * 通知应用服务器充值行为
     *
     * @param params
     */
    protected void payNotify2Server(String params, String reportData, final int times, final Callable payAction) {
        // Non-empty params come from a new payment result and are saved first. Otherwise the saved
        // record is reloaded, or the balance is queried.
        if (!TextUtils.isEmpty(params)) {
            // reportData must be non-null here. Quotes in both values are escaped so the record
            // stays valid JSON for the reload branch.
            String data = String.format("{\"params\":\"%s\",\"reportData\":\"%s\"}", params.replace("\"", "\\\""),
                    reportData.replace("\"", "\\\""));
            try {
                // Encrypted with DesUtil and the same key used by the reload below. A save failure
                // is only logged, and the push still goes ahead.
                FileUtil.savePritatixData(DesUtil.desEncrypt(data, "pritatix"), mOrderSaveFileName);
            } catch (Exception e1) {
                e1.printStackTrace();
                String errorMsg = String.format("%s %s_%s 保存支付成功订单失败：%s, %s", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e1.getMessage(), params);
                FileLogUtil.writeLog("pritatixSdk/payLog.txt", errorMsg);
            }

            ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, "lt_wait_order_msg")); //等待处理支付数据
        } else { //重新请求
            try {
                // A record that decrypts but has empty params is deleted so it is not reloaded
                // again.
                String orderInfo = FileUtil.loadPritatixData(mOrderSaveFileName);
                if (!TextUtils.isEmpty(orderInfo)) {
                    orderInfo = DesUtil.desDecrypt(orderInfo, "pritatix");

                    Map<String, String> orderMap = new Gson().fromJson(orderInfo, Map.class);

                    params = orderMap.get("params");
                    reportData = orderMap.get("reportData");

                    if (TextUtils.isEmpty(params)) {
                        FileUtil.deletePritatixFile(mOrderSaveFileName);
                    }
                }
            } catch (Exception e) {
                // Any read, decrypt or parse failure deletes the record, so a corrupt file cannot
                // stall later orders.
                e.printStackTrace();
                FileUtil.deletePritatixFile(mOrderSaveFileName);
                String errorMsg = String.format("%s %s_%s 获取重推订单异常：%s", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e.getMessage());
                FileLogUtil.writeLog("pritatixSdk/payLog.txt", errorMsg);
            }

            // With nothing saved and mPayNotifyType other than 2, payAction runs right here on the
            // caller's thread and no worker is started.
            if (TextUtils.isEmpty(params)) {
                if (2 != mPayNotifyType) { //不需要查询余额
                    if (null != payAction) {
                        payAction.call(null);
                    }
                    return;
                }

                ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, "lt_wait_query_balance_msg")); //正在查询余额

            } else {
                ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, "lt_wait_no_finish_order_msg")); //发现未完成充值订单
            }
        }

        final String payParams = params;
        final String payReportData = reportData;
        // The network work runs off the caller's thread. Values are copied into finals because the
        // lambda-free anonymous class needs effectively final captures.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String params = payParams;
                String reportData = payReportData;
                //没有未完成订单时查询余额
                if (TextUtils.isEmpty(params)) {
                    // Only reached without a saved record, i.e. mPayNotifyType 2. A null result
                    // ends the attempt by running payAction.
                    Map<String, String> orderMap = channelBalanceQuery();

                    if (null == orderMap) {
                        if (null != payAction) {
                            payAction.call(null);
                        }
                        return;
                    }

                    params = orderMap.get("params");
                    reportData = orderMap.get("reportData");
                }

                // E.g. times=3 makes up to three posts, stopping at the first that gets a
                // definitive answer from the server.
                int notifyCount = times;
                boolean result = false;
                String url = SdkConfigUtil.getSdkConfig().getPayUrl() + mPayNotifyUrl;
                while (notifyCount > 0) {
                    result = doPayNotify(params, url, reportData); //前提是已成功下支付单，只可能因联网或服务器异常

                    if (result) {
                        break;
                    }

                    --notifyCount; //网络超时处理
                }

                // After all attempts fail, the record stays on disk, so the dialog's confirm
                // button can reload and push it again.
                if (!result) { //推送失败，提示是否继续
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismissPayTip();
                            showPayNotifyFailDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 推送充值结果到服务器
     *
     * @param params
     */
    private boolean doPayNotify(String params, String url, String reportData) {
        // A null map means the request or the parse failed, which the caller treats as a retryable
        // attempt.
        Map map = HttpUtil.httpPostJson(Map.class, url, params, 5000);
        if (null == map) {
            return false;
        }

        // Any status other than empty, error, success or 20015 counts as a final failure and still
        // returns true.
        String status = (String) map.get(BaseConstantUtil.STATUS);
        if (TextUtils.isEmpty(status) || "error".equals(status)) {
            return false;
        }

        Message msg = obtainMessage();
        Bundle data = new Bundle();
        // Success posts what=5 with the amount and order number from the last order, plus
        // reportData when the caller had any.
        if ("success".equals(status) || BaseConstantUtil.STATUS_SUCCESS.equals(status)) {
            if (!TextUtils.isEmpty(reportData)) {
                data.putString("reportData", reportData);
            }
            data.putString("money", mAmount);
            data.putString("pritatixNo", mPritatixNo);
            msg.what = 5;
            msg.setData(data);
        } else {
            //充值失败
            if ("20015".equals(status)) {
                return false;
            }

            // Without a message the Bundle is not attached, and the what=6 handler then uses its
            // default failure text.
            msg.what = 6;
            String message = (String) map.get("message");
            if (null != message) {
                data.putString("resultMsg", message);
                data.putString("status", status);
                msg.setData(data);
            }

            //记录发货失败日志
            String failMsg = String.format("%s %s_%s 充值推送失败：%s, %s, %s",
                    DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, status, message, params);
            // Final failures are logged to the local pay log and handed to ExceptionReportUtil
            // before the result is posted.
            FileLogUtil.writeLog("pritatixSdk/payLog.txt", failMsg);
            ExceptionReportUtil.saveLog(failMsg);
        }

        mHandler.sendMessage(msg);
        // Deleting only after a definitive answer keeps undelivered results on disk for a later
        // retry.
        FileUtil.deletePritatixFile(mOrderSaveFileName); //推送有结果后删除文件记录
        return true;
    }

}
