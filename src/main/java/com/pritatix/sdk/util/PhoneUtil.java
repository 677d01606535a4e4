/*
 * Reads device identifiers and the app's language setting, turning missing identifiers into empty
 * strings.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 设备信息，设备拒绝时返回空字符串
 */
public class PhoneUtil {
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        // Catches failures such as a SecurityException when the phone permission is not granted,
        // returning "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUniqueSerial(Context context) {
        // The Android ID comes from system settings and needs no permission; null becomes "".
        String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return serial == null ? "" : serial;
    }

    @SuppressWarnings("deprecation")
    public static String getLanguage(Context context) {
        // Returns only the language code, for example "zh" for a zh_CN locale.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Changes the locale in this Resources' configuration, so later resource lookups through
        // the context use the new language.
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
