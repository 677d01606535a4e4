/*
 * Sends form-encoded POST requests and maps the JSON reply onto a bean class with Gson.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.pritatix.sdk.channel.ConstantUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求
 */
public class HttpUtil {
    /**
     * POST请求，返回的JSON转为clazz对象，失败时返回null
     */
    public static <T> T httpPostJson(Class<T> clazz, String url, String params, int timeout) {
        HttpURLConnection conn = null;
        try {
            // The same timeout, in milliseconds, bounds both connecting and reading.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // params is written as-is as UTF-8 body bytes, so it has to be form text already, such
            // as "a=1&b=2".
            out.write(params.getBytes("UTF-8"));
            out.close();

            // An HTTP status of 400 or above makes getInputStream throw, so it lands in the catch
            // and returns null, like network and JSON errors; an empty body also gives null from
            // Gson.
            return new Gson().fromJson(FileUtil.readString(conn.getInputStream()), clazz);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "请求失败：" + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, releasing the connection in both cases.
                conn.disconnect();
            }
        }
    }
}
