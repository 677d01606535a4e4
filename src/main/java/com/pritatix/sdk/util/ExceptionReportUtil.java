/*
 * Appends exception text to a fixed log file under external storage through FileLogUtil.
 */
package com.pritatix.sdk.util;

/**
 * 异常记录，保存待上报的异常信息
 */
public class ExceptionReportUtil {
    public static void saveLog(String msg) {
        FileLogUtil.writeLog("pritatixSdk/exceptionLog.txt", msg);
    }
}
