package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDK数据文件，保存在外部存储的pritatixSdk目录
 */
public class FileUtil {
    private static File getPritatixFile(String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), "pritatixSdk"), fileName);
    }

    public static void savePritatixData(String data, String fileName) throws IOException {
        File file = getPritatixFile(fileName);
        file.getParentFile().mkdirs();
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
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < data.length) {
                offset += in.read(data, offset, data.length - offset);
            }
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }

    public static void deletePritatixFile(String fileName) {
        getPritatixFile(fileName).delete();
    }
}
