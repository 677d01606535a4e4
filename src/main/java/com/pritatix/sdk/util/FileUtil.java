/*
 * Saves, reads and deletes SDK data files in a pritatixSdk folder under external storage, with all
 * text handled as UTF-8.
 */
package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SDK数据文件，保存在外部存储的pritatixSdk目录
 */
public class FileUtil {
    /**
     * Single place that builds the path, so save, load and delete always agree on the location.
     */
    private static File getPritatixFile(String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), "pritatixSdk"), fileName);
    }

    public static void savePritatixData(String data, String fileName) throws IOException {
        File file = getPritatixFile(fileName);
        file.getParentFile().mkdirs();
        // Without append mode, each save replaces the file's whole content.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 读取数据，文件不存在时返回null
     */
    public static String loadPritatixData(String fileName) throws IOException {
        File file = getPritatixFile(fileName);
        if (!file.exists()) {
            // null means no saved data, which differs from an empty file: that returns "".
            return null;
        }
        return readString(new FileInputStream(file));
    }

    /**
     * 读取流中的全部内容（UTF-8），读完后关闭流
     */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1024-byte chunks until read returns -1; decoding happens once at the end,
            // so a multibyte character split across two chunks stays intact.
            while ((len = in.read(buffer)) != -1) {
                data.write(buffer, 0, len);
            }
            return data.toString("UTF-8");
        } finally {
            // Closes the stream even when reading fails, including the connection stream that
            // HttpUtil passes in.
            in.close();
        }
    }

    public static void deletePritatixFile(String fileName) {
        // The result of delete is ignored, so a missing file is not an error.
        getPritatixFile(fileName).delete();
    }
}
