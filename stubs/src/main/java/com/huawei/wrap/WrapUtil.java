/*
 * Stand-in for the vendor platform's environment wrapper, which the upgrade tool imports and which
 * cannot be had. It tells the environment kind and the app's directories from environment
 * variables (see README, "Stand-ins"):
 *   WRAP_ENV=cloudsop  the cloud environment; otherwise the IMAP environment when IMAP_ROOT is set
 *   APP_ROOT           the app root
 *   APP_LOG_DIR        the app log directory
 */
package com.huawei.wrap;

public final class WrapUtil {
    private WrapUtil() {
    }

    public static boolean isCloudSOPEnv() {
        return "cloudsop".equalsIgnoreCase(System.getenv("WRAP_ENV"));
    }

    public static boolean isIMAPEnv() {
        String imapRoot = System.getenv("IMAP_ROOT");
        return !isCloudSOPEnv() && imapRoot != null && !imapRoot.isEmpty();
    }

    public static String getAppRoot() {
        return System.getenv("APP_ROOT");
    }

    public static String getAppLogDir() {
        return System.getenv("APP_LOG_DIR");
    }
}
