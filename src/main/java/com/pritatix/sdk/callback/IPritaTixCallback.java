/*
 * Game-side receiver of SDK outcomes, with one method each for login, payment, logout and quit;
 * every method gets a JSON string the game can parse.
 */
package com.pritatix.sdk.callback;

/**
 * 游戏接收SDK结果的回调，参数均为JSON字符串
 */
public interface IPritaTixCallback {
    void loginCallBack(String result);

    void payCallBack(String result);

    void loginOutCallBack(String result);

    void quitCallBack(String result);
}
