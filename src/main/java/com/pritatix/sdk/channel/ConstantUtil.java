/*
 * Holds the log tag that SDK classes share, for example in HttpUtil's failure messages.
 */
package com.pritatix.sdk.channel;

/**
 * 渠道常量
 */
public class ConstantUtil {
    public static final String TAG = "pritatixSDK"; //日志标签
}
