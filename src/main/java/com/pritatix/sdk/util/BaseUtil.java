/*
 * Sends SDK debug messages to Android's Log at debug level.
 */
package com.pritatix.sdk.util;

import android.util.Log;

public class BaseUtil {
    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, msg);
    }
}
