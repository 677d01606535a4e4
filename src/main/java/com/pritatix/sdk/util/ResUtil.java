/*
 * Looks up Android resources by type and name in the app's own package, instead of through
 * generated R ids.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 按名称获取资源
 */
public class ResUtil {
    public static int getResId(Context context, String type, String name) {
        // getIdentifier returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // Unlike getErrorcodeString, a missing name reaches getString(0), which throws
        // Resources.NotFoundException.
        return context.getString(getResId(context, "string", name));
    }

    /**
     * 服务器状态码对应的提示，没有时返回空字符串
     */
    public static String getErrorcodeString(Context context, String status) {
        // For status "10000" this looks up the string lt_errorcode_10000; when it is missing the
        // id is 0 and the result is "".
        int id = getResId(context, "string", "lt_errorcode_" + status);
        return 0 == id ? "" : context.getString(id);
    }
}
