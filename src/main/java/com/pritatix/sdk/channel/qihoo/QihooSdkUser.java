/*
 * Connects the platform's channel interface to the Qihoo Matrix SDK for login, logout, quit,
 * payment, role reporting and lifecycle forwarding. Each operation puts a function_code into an
 * Intent or Bundle and passes it to Matrix.execute or Matrix.invokeActivity with a callback. The
 * callbacks parse the JSON result and answer through mHandler message codes or the base helpers
 * loginVerify, loginFailNotify and generateOrder. Three pieces of state are shared: the static
 * user in mQihooUserInfo, the static token flags that mPayCallback sets and doSdkPay checks, and
 * reportData, the last role JSON, which exit reports reuse. init sets the orientation and
 * registers matrixCallBack.
 */
package com.pritatix.sdk.channel.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QihooSdkUser extends ChannelSdkBase {

    /**
     * Static, so every instance sees the same logged-in user; null means not logged in.
     * mLoginCallback clears it before each verification and doSdkLogout clears it after a
     * successful logout.
     */
    private static QihooUserInfo mQihooUserInfo = null;
    /**
     * When true, checkLoginInfo accepts any user info; the shown code only ever sets it to false,
     * in doSdkLogin and mLoginCallback.
     */
    private boolean mIsInOffline = false;
    protected boolean mIsLandscape; //是否使用横屏

    /**
     * Appended to the configured pay URL in doChannelPay to build notify_uri.
     */
    public static final String PRITATIX_PAY_NOTIFY_URL = "/terrace/notify_back!qihooPayNotifyBack.action";

    private static final String TAG = "QihooSdkUser";

    /**
     * Only mPayCallback changes these two flags, and doSdkPay refuses to pay while either one is
     * false.
     */
    protected static boolean isAccessTokenValid = true;     //AccessToken是否有效的标志位, true为有效
    protected static boolean isQTValid = true;              //QT是否有效的标志位, true为有效
    /**
     * Last role JSON given to a report method, reused for exitServer on logout, on quit and on
     * callback 258; while it is null, reportData skips the report.
     */
    private String reportData;


    public QihooSdkUser(Activity act, String channelName) {
        super(act, channelName);
    }

    @Override
    public void init() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "QihooSdkUserBase -> init");
        // 横竖屏设置 true:横屏
        if ("1".equals(PropertiesUtil.getPropertiesValue("screenOrientation"))) {
            mIsLandscape = false;
        } else {
            mIsLandscape = true;
        }
        // 设置当前 Activity 及 Matrix 回调
        Matrix.setActivity(mActivity, matrixCallBack, false);
    }

    @Override
    public void doSdkLogin(IPritaTixCallback ltCallback) {
        // Replaces any earlier callback in the shared field; the login result arrives
        // asynchronously in mLoginCallback.
        mIPritaTixCallback = ltCallback;
        mIsInOffline = false;
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("screen_orientation", mIsLandscape); //界面方向
        intent.putExtra("function_code", 257); //主功能号，执行登录
        Matrix.execute(mActivity, intent, mLoginCallback);
    }

    // 复写该方法封装用户登录信息
    @Override
    public void onLoginSuccess(Bundle info) {
        // Reads the "userId" and "userName" keys, the same keys the onLoginVerify bundle carries;
        // a missing key leaves that field null, and isValid later decides whether checkLoginInfo
        // accepts the user.
        mQihooUserInfo = new QihooUserInfo();
        mQihooUserInfo.setId(info.getString("userId"));
        mQihooUserInfo.setName(info.getString("userName"));
    }

    @Override
    public void doSdkLogout(IPritaTixCallback callback) {
        // When the user is not logged in, checkLoginInfo shows a toast and nothing is sent to
        // Matrix.
        if (checkLoginInfo(mQihooUserInfo)) {
            IDispatcherCallback ic = new IDispatcherCallback() {
                @Override
                public void onFinished(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // optInt returns 0 when "errno" is missing or not numeric, so a result
                        // without errno also counts as a successful logout.
                        int errno = json.optInt("errno");
                        // The user is cleared, and exitServer and message 7 follow, only on errno 0.
                        // Other values (a cancelled logout) and unparsable results keep the user.
                        if (errno == 0) {
                            mQihooUserInfo = null;
                            reportData(reportData, "exitServer");
                            mHandler.sendEmptyMessage(7);
                        }
                    } catch (JSONException jsonexception) {
                        jsonexception.printStackTrace();
                    }
                }
            };
            Intent intent = new Intent();
            intent.putExtra("function_code", 265);
            Matrix.execute(mActivity, intent, ic);
        }
    }

    /**
     * 检查是否已经登录
     *
     * @return true代表已经登录，false代表未登录
     */
    private boolean checkLoginInfo(QihooUserInfo info) {
        // Offline mode returns true at once; otherwise a null or invalid user fails and a toast
        // appears, so callers show no message of their own.
        boolean isLogined = true;

        if (!mIsInOffline) {
            if (info == null || !info.isValid()) {
                Toast.makeText(mActivity, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
                isLogined = false;
            }
        }

        return isLogined;
    }

    @Override
    public void doSdkQuit(IPritaTixCallback ltCallBack) {
        // The result goes to mQuitCallback, where only which == 2 leads to an exit report and
        // message 8.
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", mIsLandscape);
        bundle.putInt("function_code", 2050);

        bundle.putString("ui_background_pictrue", "");
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(mActivity, intent, mQuitCallback);
    }

    @Override
    public void doSdkPay(String json, IPritaTixCallback ltCallBack) {
        // The callback is stored before the checks, so even a refused payment replaces the earlier
        // callback. The checks run in order (login, access token, QT), and each failure returns
        // after only a toast.
        mIPritaTixCallback = ltCallBack;
        if (!checkLoginInfo(mQihooUserInfo)) {
            return;
        }
        if (!isAccessTokenValid) {
            Toast.makeText(mActivity, "AccessToken已失效，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isQTValid) {
            Toast.makeText(mActivity, "QT已失效，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // String.valueOf turns a missing value into the text "null", not null; for example, a
        // request without "amount" sends amount "null".
        Map<String, Object> paramsMap = getPayParams(json);
        final String amount = String.valueOf(paramsMap.get("amount"));                //商品金额
        final String extInfo = String.valueOf(paramsMap.get("extInfo"));               //额外信息
        final Object ratio = paramsMap.get("ratio");            //比率折扣

        // The IChannelPayData bundle takes amount, extInfo and ratio from the original request,
        // not from the order result map.
        generateOrder(payFormat(paramsMap), new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> result) {
                Bundle bundle = new Bundle();
                bundle.putString("amount", amount);                 //金额
                bundle.putString("extInfo", extInfo);               //额外信息
                // The request ratio is used only when it is present and non-empty as text; for
                // example, 0.8 gives "0.8", while "" or absent falls back to the configured ratio.
                if(ratio != null && !TextUtils.isEmpty(String.valueOf(ratio))){
                    bundle.putString("ratio", String.valueOf(ratio));      //折扣比率
                }else {
                    String rate = SdkConfigUtil.getSdkConfig().getRatio();
                    bundle.putString("ratio", rate);
                }
                return bundle;
            }
        });
    }

    @Override
    public void doChannelPay(Bundle bundle){
        // User id and name come from mQihooUserInfo, so this needs a logged-in user, as checked in
        // doSdkPay.
        Bundle payBundle = new Bundle();
        payBundle.putBoolean("screen_orientation", mIsLandscape);
        payBundle.putString("qihoo_user_id", mQihooUserInfo.getId());
        payBundle.putString("amount", bundle.getString("amount"));
        // getString with a default gives "1" when the bundle has no "ratio".
        payBundle.putString("rate", bundle.getString("ratio", "1"));
        payBundle.putString("product_name", SdkConfigUtil.getSdkConfig().getProductName());
        payBundle.putString("product_id", SdkConfigUtil.getSdkConfig().getProductId());
        // The configured pay URL followed by the PRITATIX_PAY_NOTIFY_URL path.
        String notifyUrl = SdkConfigUtil.getSdkConfig().getPayUrl() + PRITATIX_PAY_NOTIFY_URL;
        payBundle.putString("notify_uri", notifyUrl);
        payBundle.putString("app_name", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME));
        payBundle.putString("app_user_name", mQihooUserInfo.getName());
        payBundle.putString("app_user_id", mQihooUserInfo.getId());
        payBundle.putString("app_ext_2", "");
        // The platform order number "pritatixNo" becomes the channel's app order id, which ties
        // the two orders together.
        payBundle.putString("app_order_id", bundle.getString("pritatixNo"));

        // 功能号 1025: 支付
        payBundle.putInt("function_code", 1025);

        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtras(payBundle);
        intent.putExtra("function_code", 1025);

        try {
            // The result goes to mPayCallback; if invokeActivity throws, the exception is dropped
            // and no handler message is sent.
            Matrix.invokeActivity(mActivity, intent, mPayCallback);
        } catch (Exception e) {
        }
    }


    @Override
    public void loginSuccessNotify(final Bundle data) {
        // Uses the accessToken and userId from the verified login data, then writes "adult" into
        // that same bundle and sends it as message 0.
        Bundle isadult = new Bundle();
        isadult.putString("access_token", data.getString("accessToken"));
        isadult.putString("qihoo_user_id", data.getString("userId"));
        isadult.putInt("function_code", 2052);

        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtras(isadult);
        Matrix.execute(mActivity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String result) {
                // Defaults to "2". Status "1" gives "0" and status "2" gives "1"; any other
                // status, a non-zero error_code, a missing field or a parse failure keeps "2". For
                // example, {"error_code":"0","content":{"ret":[{"status":"2"}]}} gives "1".
                String adult = "2";
                try {

                    JSONObject js = new JSONObject(result);
                    String errorCode = js.getString("error_code");
                    if (!TextUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
                        JSONObject content = js.getJSONObject("content");
                        JSONArray array = content.getJSONArray("ret");
                        JSONObject json = array.getJSONObject(0);
                        String status = json.getString("status");
                        if("1".equals(status)){
                            adult = "0";
                        }else if("2".equals(status)){
                            adult = "1";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the catch, so message 0 is sent even when the query fails.
                data.putString("adult", adult);
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void loginReport(String data){
        // Stored before reporting, so later exit reports reuse the latest role data.
        reportData = data;
        reportData(data, "enterServer");
    }


    @Override
    public void levelUpReport(String data){
        // Replacing the stored data means later exit reports carry the new level.
        reportData = data;
        reportData(data, "levelUp");
    }


    @Override
    public void createRoleReport(String data){
        reportData = data;
        reportData(data, "createRole");
    }

    /**
     * Sends roleId, roleName, roleLevel and zoneName with fixed values for the other fields (zone
     * id 1, zeros, and "无" for texts) to Matrix.statEventInfo.
     */
    protected void reportData(String data, String type) {
        try {
            // Null or empty data skips the report without any log.
            if (!TextUtils.isEmpty(data)) {
                JSONObject object = new JSONObject(data);

                String roleId = object.optString("roleId");
                String roleName = object.optString("roleName");
                String roleLevel = object.optString("roleLevel");
                String zoneName = object.optString("zoneName");

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("type", type);
                params.put("zoneid", 1);
                params.put("zonename", zoneName);
                params.put("roleid", roleId);
                params.put("rolename", roleName);
                params.put("professionid", 0);
                params.put("profession", "无");
                params.put("gender", "无");
                // roleLevel must be integer text. "12" becomes 12, but a missing level gives "",
                // parseInt throws, the catch logs, and nothing is sent.
                params.put("rolelevel", Integer.parseInt(roleLevel));
                params.put("power", 0);
                params.put("vip", 0);
                params.put("partyid", 0);
                params.put("partyname", "无");
                params.put("partyroleid", 0);
                params.put("partyrolename", "无");
                params.put("friendlist", "无");
                Matrix.statEventInfo(mActivity, params);
            }
        } catch (Exception e){
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "数据上报异常");
        }
    }


    @Override
    public void onDestroy() {
        // This and each lifecycle method below forward to the matching Matrix call with the stored
        // activity.
        Matrix.destroy(mActivity);
    }

    /**
     * SDK生命周期onStart
     */
    @Override
    public void onStart() {
        Matrix.onStart(mActivity);
    }

    /**
     * SDK生命周期onResume
     */
    @Override
    public void onResume() {
        Matrix.onResume(mActivity);
    }

    /**
     * SDK生命周期onPause
     */
    @Override
    public void onPause() {
        Matrix.onPause(mActivity);
    }

    /**
     * SDK生命周期onStop
     */
    @Override
    public void onStop() {
        Matrix.onStop(mActivity);
    }

    /**
     * SDK生命周期onRestart
     */
    @Override
    public void onRestart() {
        Matrix.onRestart(mActivity);
    }

    /**
     * SDK生命周期onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Matrix.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    /**
     * SDK生命周期onNewIntent
     */
    @Override
    public void onNewIntent(Intent intent) {
        Matrix.onNewIntent(mActivity, intent);
    }

    /**
     * Matrix的回调实体。
     */
    private CPCallBackMgr.MatrixCallBack matrixCallBack = new CPCallBackMgr.MatrixCallBack() {

        @Override
        public void execute(Context context, int what, String extraData) {
            // Only what == 258 is handled. It reports exitServer, sends message 7 as a logout
            // does, then opens function 258 with mLoginCallback so the result follows the login
            // path; other values are ignored.
            switch (what) {
                case 258:
                    reportData(reportData, "exitServer");
                    mHandler.sendEmptyMessage(7);
                    Intent intent = new Intent(mActivity, ContainerActivity.class);
                    intent.putExtra("function_code", 258);
                    Matrix.invokeActivity(mActivity, intent, mLoginCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 登录的回调实体
     */
    public IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            String accessToken;
            try {
                JSONObject json = new JSONObject(data);
                // errno defaults to -1 when absent, so a missing errno fails; any other value,
                // even a non-zero one, goes on to read data.access_token. For example, {} fails
                // and {"errno":0,"data":{"access_token":"t"}} proceeds; a missing data or token
                // throws and takes the exception branch.
                int errno = json.optInt("errno", -1);

                // 获取 access_token
                if (-1 != errno) {
                    JSONObject content = json.getJSONObject("data");
                    accessToken = content.getString("access_token");
                } else {
                    // 登录授权失败
                    loginFailNotify(-1, "登录授权失败");
                    return;
                }
            } catch (Exception e) {
                // 登录授权异常
                loginFailNotify(-1, "登录授权异常，请重试");
                return;
            }

            // Clears the user before verification, so checkLoginInfo reports not logged in until a
            // new user is set.
            mIsInOffline = false;
            mQihooUserInfo = null;

            Map<String, Object> paramsMap = getVerifyParams();
            paramsMap.put("access_token", accessToken);
            // token carries the access token into the verify bundle as "accessToken", which
            // loginSuccessNotify later reads.
            final String token = accessToken;
            loginVerify(loginFormat(paramsMap), new IChannelLoginData() {
                @Override
                public Bundle onLoginVerify(Map<String, String> result) {
                    // The verify result's "msg" is JSON whose id and name become userId and
                    // userName; a parse failure or a missing field returns null, not a partial
                    // bundle.
                    String msg = result.get("msg");//获取验签返回的msg
                    Bundle bundle = null;
                    try {
                        bundle = new Bundle();
                        JSONObject json = new JSONObject(msg);
                        bundle.putString("userId", json.getString("id"));
                        bundle.putString("userName", json.getString("name"));
                        bundle.putString("accessToken", token);

                    }catch (Exception e){
                        BaseUtil.logDebugMsg(TAG, "登录校验返回数据解析异常");
                        bundle = null;
                    }
                    return bundle;
                }
            });
        }
    };

    /**
     * 退出的回调实体
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            BaseUtil.logDebugMsg(TAG, "mQuitCallback, data is " + data);
            try {
                JSONObject json = new JSONObject(data);
                // Only which == 2 reports exitServer and sends message 8; other values, a missing
                // key (-1) or unparsable data do nothing.
                int which = json.optInt("which", -1);
                switch (which) {
                    case 2:
                        reportData(reportData, "exitServer");
                        mHandler.sendEmptyMessage(8);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 支付的回调实体
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            // An unparsable result sends message 6 with no data.
            Message msg = mHandler.obtainMessage();
            JSONObject jsonRes = null;
            try {
                jsonRes = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonRes == null) {
                msg.what = 6;
                mHandler.sendMessage(msg);
            } else {
                // optInt gives 0 when error_code is missing, so such a result is handled as case 0
                // and sends message 5. Codes 1, -1 and unknown send 6; -2 returns with no message;
                // 4010201 and 4009911 clear the access-token or QT flag and send 6, and codes 0,
                // 1, -1 and -2 set both flags back.
                int errorCode = jsonRes.optInt("error_code");
                String errorMsg = jsonRes.optString("error_msg");
                switch (errorCode) {
                    case 0:
                        msg.what = 5;
                        isAccessTokenValid = true;
                        isQTValid = true;
                        break;
                    case 1:
                        msg.what = 6;
                        isAccessTokenValid = true;
                        isQTValid = true;
                        break;
                    case -1:
                        msg.what = 6;
                        isAccessTokenValid = true;
                        isQTValid = true;
                        break;
                    case -2:
                        isAccessTokenValid = true;
                        isQTValid = true;
                        return;
                    case 4010201:
                        isAccessTokenValid = false;
                        msg.what = 6;
                        break;
                    case 4009911:
                        isQTValid = false;
                        msg.what = 6;
                        break;
                    default:
                        msg.what = 6;
                        break;
                }

                // errorMsg is "" when missing and is attached as resultMsg to every message except
                // the parse-failure one.
                Bundle bundle = new Bundle();
                bundle.putString("resultMsg", errorMsg);
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    };
}
