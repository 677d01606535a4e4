/*
 * Appends text lines to files whose paths are relative to external storage.
 */
package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 日志文件，路径相对外部存储
 */
public class FileLogUtil {
    /**
     * 追加一行日志
     */
    public static void writeLog(String path, String msg) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), path);
            // Creates missing folders first; any failure is printed and swallowed, so callers
            // never see an exception.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file, true);
            // The stream is in append mode, so each call adds one newline-terminated UTF-8 line.
            out.write((msg + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
