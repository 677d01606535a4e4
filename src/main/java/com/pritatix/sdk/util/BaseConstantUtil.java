/*
 * Names the status field of platform server replies and the value it holds on success.
 */
package com.pritatix.sdk.util;

/**
 * 平台服务器返回常量
 */
public class BaseConstantUtil {
    public static final String STATUS = "status"; //状态字段
    public static final String STATUS_SUCCESS = "10000"; //成功状态码
}
