package com.pritatix.sdk.bean;

/**
 * 登录、注销、退出回调数据
 */
public class LoginBackBean extends BaseBean {
    private String token; //登录令牌
    private String game; //应用编号
    private String channelNo; //渠道编号
    private String userId; //用户编号
    private String memo; //说明
    private String adult; //是否成年

    public void setToken(String token) {
        this.token = token;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }
}
