/*
 * Logged-in user's data as it moves between server replies, channel code and the game: ids, token,
 * channel details and flags. Every field is a string, so Gson can map server JSON onto it and
 * objToStr can emit it back unchanged in form.
 */
package com.pritatix.sdk.bean;

/**
 * 用户登录信息
 */
public class UserBean extends BaseBean {
    private String userId; //用户编号
    private String token; //登录令牌
    private String game; //应用编号
    private String channelNo; //渠道编号
    /**
     * Kept as a string; the login test expects "0" here in the JSON the game receives.
     */
    private String adult; //是否成年
    private String cid; //渠道用户编号
    private String channelType; //渠道类型
    private String sid;
    private String cookie;
    /**
     * No setter exists for this field or username, so code outside this class cannot set them
     * directly.
     */
    private String bind; //已绑定渠道
    private String username; //用户名

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getBind() {
        return bind;
    }

    public String getUsername() {
        return username;
    }
}
