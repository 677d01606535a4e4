/*
 * Base of the SDK's result beans: holds the status, message and type shared by server replies and
 * callbacks, and turns itself into the JSON string handed to the game.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 平台服务器返回数据及回调数据基础类
 */
public class BaseBean {
    private String status; //状态
    private String message; //返回信息
    private String type; //返回类型

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 转为JSON字符串
     */
    public String objToStr() {
        // Gson serializes the runtime class, so a subclass instance also emits its own fields;
        // with a default Gson, null fields are left out.
        return new Gson().toJson(this);
    }
}
