/*
 * Reads etc/auth/auth.properties under the application path into one shared Properties object when
 * the class is loaded, and serves typed lookups from it. The integer getters log an error and fall
 * back when a value is missing or not a number. The PDA length getters then clamp that result
 * against the limits in AuthConstant. An empty file only logs an error, after which lookups return
 * null or their fallback.
 */
package com.obvivia.manager.cbb.security;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSPropertyUtils;

import java.util.Properties;

/**
 * SysMgrProperties
 *
 */
public final class SysMgrProperties {
    private static final OssLog logger = OssLogFactory.getLog(SysMgrProperties.class);
    private static final String PATH = SYSCommonUtils.getAppPath("etc/auth/auth.properties");
    private static Properties pt = SYSPropertyUtils.getProperties(PATH);

    static {
        if (pt.isEmpty()) {
            logger.error("auth.propertis not exist");
        }
    }

    /**
     * 获取key对应的value
     *
     * @param key Properties的key
     * @return Properties的value
     */
    public static String getProperty(String key) {
        return pt.getProperty(key);
    }


    /**
     * Returns -1 when the key is missing or not an integer, since Integer.parseInt throws
     * NumberFormatException for null as well as for bad text. A configured -1 therefore looks the
     * same as a missing one.
     */
    public static int getPropertyToInt(String key) {
        String value = getProperty(key);

        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            logger.error("key '{}' config wrong of cache update task!", key, e);
        }

        return result;
    }

    /**
     * Works like the one-argument form but returns defValue instead of -1 for a missing or bad
     * value.
     */
    public static int getPropertyToInt(String key, int defValue) {
        String value = getProperty(key);

        int result = defValue;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            logger.error("key '{}' config wrong of cache update task!", key, e);
        }

        return result;
    }

    public static int getMaxPdaLength() {
        int maxPdaLength = getPropertyToInt("MaxPdaLength");
        logger.warn("[SESSION]Max pda length configure is " + maxPdaLength);
        // The -1 fallback and anything above 32 become 32: 40 gives 32, while 20 stays 20.
        if(maxPdaLength == -1 || maxPdaLength > AuthConstant.DEFAULT_MAX_PDA_LENGTH) {
            maxPdaLength = AuthConstant.DEFAULT_MAX_PDA_LENGTH;
        }
        return maxPdaLength;
    }

    public static int getMinPdaLength() {
        int minPdaLength = getPropertyToInt("MinPdaLength");
        logger.warn("[SESSION]Min pda length configure is " + minPdaLength);
        // Anything below 8, including the -1 from a missing key, becomes 8: 5 gives 8, while 12
        // stays 12.
        if (minPdaLength < AuthConstant.DEFAULT_MIN_PDA_LENGTH) {
            minPdaLength = AuthConstant.DEFAULT_MIN_PDA_LENGTH;
        }
        return minPdaLength;
    }

    public static boolean needLogoutWhenInvalidParam(){
        String configure = getProperty("logout.when.param.invalid");
        // Only the text true, in any letter case, enables this; a missing key or any other value
        // returns false.
        if (null != configure && configure.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    /**
     *
     * AuthConstant
     *
     */
    static class AuthConstant {
        /**
         * PDA 长度的默认上限，未配置或配置超过该值时使用
         */
        public static final int DEFAULT_MAX_PDA_LENGTH = 32;

        /**
         * PDA 长度的默认下限，配置小于该值时使用
         */
        public static final int DEFAULT_MIN_PDA_LENGTH = 8;
    }
}
