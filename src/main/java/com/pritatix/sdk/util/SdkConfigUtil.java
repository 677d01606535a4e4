/*
 * Exposes named SDK settings (server URLs, activation flag, ratio, product name and id) as getters
 * over PropertiesUtil, through one shared SdkConfig instance.
 */
package com.pritatix.sdk.util;

/**
 * SDK服务地址及充值配置
 */
public class SdkConfigUtil {
    /**
     * Created eagerly; it holds no state of its own, so every getter reads the cached properties
     * at call time.
     */
    private static SdkConfig mSdkConfig = new SdkConfig();

    public static SdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    /**
     * Each getter returns the raw property string, or null when the key is missing from the file.
     */
    public static class SdkConfig {
        public String getLoginUrl() {
            return PropertiesUtil.getPropertiesValue("loginUrl");
        }

        public String getPayUrl() {
            return PropertiesUtil.getPropertiesValue("payUrl");
        }

        public String getAccountUrl() {
            return PropertiesUtil.getPropertiesValue("accountUrl");
        }

        public String getHelpUrl() {
            return PropertiesUtil.getPropertiesValue("helpUrl");
        }

        public String getNeedActivate() {
            return PropertiesUtil.getPropertiesValue("needActivate");
        }

        public String getRatio() {
            return PropertiesUtil.getPropertiesValue("ratio");
        }

        public String getProductName() {
            return PropertiesUtil.getPropertiesValue("productName");
        }

        public String getProductId() {
            return PropertiesUtil.getPropertiesValue("productId");
        }
    }
}
