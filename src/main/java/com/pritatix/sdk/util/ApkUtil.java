/*
 * Reads facts about the installed package through PackageManager and the file system.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;

/**
 * 安装包信息，未知时返回空字符串或0
 */
public class ApkUtil {
    /**
     * 签名证书的MD5
     */
    @SuppressWarnings("deprecation")
    public static String getApkFileSign(Context context) {
        // Any failure, including a null or empty signature array, yields "" instead of throwing.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed; md5Hex gives 32 lowercase hex
            // characters.
            return DigestUtils.md5Hex(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 已安装apk的大小
     */
    public static long getApkSize(Context context) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        // File.length() returns 0 for a path that does not exist, so both the null and the
        // missing-file case give 0.
        return sourceDir == null ? 0 : new File(sourceDir).length();
    }
}
