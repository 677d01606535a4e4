/*
 * Login, logout and quit callback payload: the user's fields plus a memo text.
 */
package com.pritatix.sdk.bean;

/**
 * 登录、注销、退出回调数据
 */
public class LoginBackBean extends UserBean {
    private String memo; //说明

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
