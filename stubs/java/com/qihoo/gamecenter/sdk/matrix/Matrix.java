// Stand-in for the 360 game SDK's Matrix (sign-in, billing and stats service of the 360 game centre).
// No screen is shown: each function answers its callback on the main thread with the JSON that the
// 360 screen would give. Payment answers unpaid unless a test's own call sets it paid; every call is
// written to the log under the tag "Matrix".
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;

public class Matrix {
    public static final String TAG = "Matrix";

    /** The activity and the floating window's callback that setActivity received. */
    public static Activity sActivity;
    public static CPCallBackMgr.MatrixCallBack sMatrixCallBack;

    private static String sAccount = "player360"; //在360登录界面输入的帐号
    private static boolean sPaid = false;
    private static int sLogoutErrno = 0;
    private static int sLoginCount = 0;

    /** The account that the next login screen signs in with, as a user would type it. */
    public static void setAccount(String account) {
        sAccount = account;
    }

    /** Whether the 360 pay screen answers paid; only a test sets it. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** The errno that the logout screen answers: 0 logs out, another value is a user who cancels it. */
    public static void setLogoutErrno(int errno) {
        sLogoutErrno = errno;
    }

    public static void initInApplication(Application application) {
        Log.i(TAG, "initInApplication " + application.getClass().getName());
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean isLandscape) {
        sActivity = activity;
        sMatrixCallBack = callBack;
        Log.i(TAG, "setActivity " + activity.getClass().getName());
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        answer(intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        answer(intent, callback);
    }

    private static void answer(Intent intent, final IDispatcherCallback callback) {
        int functionCode = intent.getIntExtra("function_code", 0);
        Log.i(TAG, "function_code " + functionCode);
        final String result;
        switch (functionCode) {
            case 257: //登录
            case 258: //切换帐号
                result = "{\"errno\":0,\"data\":{\"access_token\":\"" + sAccount + "." + (++sLoginCount) + "\"}}";
                break;
            case 265: //注销
                result = "{\"errno\":" + sLogoutErrno + "}";
                break;
            case 2052: //实名认证查询
                result = "{\"error_code\":\"0\",\"content\":{\"ret\":[{\"status\":\"1\"}]}}";
                break;
            case 2050: //退出对话框，选择退出
                result = "{\"which\":2}";
                break;
            case 1025: //支付
                result = sPaid ? "{\"error_code\":0,\"error_msg\":\"\"}"
                        : "{\"error_code\":1,\"error_msg\":\"支付未完成\"}";
                break;
            default:
                result = "{\"errno\":-1}";
                break;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(result);
            }
        });
    }

    public static void statEventInfo(Context context, HashMap<String, Object> event) {
        Log.i(TAG, "statEventInfo " + event);
    }

    public static void destroy(Context context) {
        Log.i(TAG, "destroy");
    }

    public static void onStart(Context context) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Context context) {
        Log.i(TAG, "onStop");
    }

    public static void onRestart(Context context) {
        Log.i(TAG, "onRestart");
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onNewIntent(Context context, Intent intent) {
        Log.i(TAG, "onNewIntent");
    }
}
