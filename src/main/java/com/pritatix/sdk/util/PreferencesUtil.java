/*
 * Reads a string from a named private SharedPreferences file, giving "" when the key is absent.
 */
package com.pritatix.sdk.util;

import android.content.Context;

public class PreferencesUtil {
    public static String getPreferences(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }
}
