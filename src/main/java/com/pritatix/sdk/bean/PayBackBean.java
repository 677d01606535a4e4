/*
 * Payment callback payload that adds a result text, the platform order number and the amount to
 * the base status fields, all held as strings.
 */
package com.pritatix.sdk.bean;

/**
 * 充值回调数据
 */
public class PayBackBean extends BaseBean {
    private String resultMsg; //结果说明
    private String pritatixNo; //平台充值单号
    private String money; //充值金额

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setPritatixNo(String pritatixNo) {
        this.pritatixNo = pritatixNo;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
