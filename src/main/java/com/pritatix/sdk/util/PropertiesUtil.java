/*
 * Loads the bundled pritatix_config.properties from the classpath once, lazily and under the class
 * lock, and answers key lookups from it.
 */
package com.pritatix.sdk.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取SDK配置文件pritatix_config.properties（随SDK打包，无需Context）
 */
public class PropertiesUtil {
    public static final String CHANNEL_TYPE = "channelType"; //渠道编号
    public static final String GAME = "game"; //应用编号
    public static final String GAME_NAME = "gameName"; //应用名称

    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root, not from this
     * class's package.
     */
    private static final String CONFIG_FILE = "/pritatix_config.properties";
    private static Properties mProperties;

    public static synchronized String getPropertiesValue(String key) {
        // The first call loads the file; if loading fails the empty Properties stays cached, so
        // every later lookup returns null without retrying.
        if (mProperties == null) {
            mProperties = new Properties();
            try {
                InputStream in = PropertiesUtil.class.getResourceAsStream(CONFIG_FILE);
                // Reading through a UTF-8 Reader keeps non-ASCII values such as a Chinese game
                // name intact, where load(InputStream) would assume ISO-8859-1.
                mProperties.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mProperties.getProperty(key);
    }
}
