/*
 * Notification hook for successful logins and payments; each method gets the result JSON together
 * with the game's callback.
 */
package com.pritatix.sdk.callback;

/**
 * 游戏的通知服务层，登录及充值成功时通知
 */
public interface CallBackService {
    void loginCallBack(String result, IPritaTixCallback callback);

    void payCallBack(String result, IPritaTixCallback callback);
}
