/*
 * Builds paths under a root directory taken from the SOP_ROOT or DATA_ROOT environment variable,
 * falling back to /opt. isInSecureDir checks whether a path lies under one of a fixed set of
 * directory prefixes. trimPath4Log swaps known directory prefixes for placeholder names before
 * logging. Both depend on the root helpers producing the same strings that the prefixes are
 * compared against.
 */
package com.obvivia.manager.cbb.commonutil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;

/**
 * 文件路径校验类
 */
public final class PathSecurityChecker {

    public static String getRootPath(String... paths) {
        String rootPath = SYSCommonUtils.getEnv("SOP_ROOT");
        if (rootPath == null || rootPath.isEmpty()) {
            rootPath = "/opt";
        }
        // NFKC folds compatibility characters such as fullwidth letters into their plain forms;
        // getDataRootPath does not apply this.
        rootPath = Normalizer.normalize(rootPath, Normalizer.Form.NFKC);
        StringBuilder stringBuilder = new StringBuilder(rootPath);
        // Null segments are skipped. With SOP_ROOT unset, ("pub", "software") gives
        // /opt/pub/software on Unix.
        for (String path : paths) {
            if (null != path) {
                stringBuilder.append(File.separator).append(path);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 获取数据存储的根目录
     */
    public static String getDataRootPath(String... paths) {
        String rootPath = SYSCommonUtils.getEnv("DATA_ROOT");
        if (rootPath == null || rootPath.isEmpty()) {
            rootPath = "/opt";
        }
        StringBuilder stringBuilder = new StringBuilder(rootPath);
        for (String path : paths) {
            if (null != path) {
                stringBuilder.append(File.separator).append(path);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 获取是否是安全路径
     */
    public static boolean isInSecureDir(String strPath) {
        strPath = SYSFileUtils.getFormatPath(strPath);

        Path path = Paths.get(strPath);
        // Path.startsWith compares whole name elements, so /opt/pubx is not under /opt/pub.
        if (path.startsWith(SYSCommonUtils.getInstallRootPath())) {
            return true;
        }

        if (path.startsWith(SYSCommonUtils.getAppShareRoot())) {
            return true;
        }

        // SOP_ROOT/pub/software
        if (path.startsWith(getRootPath("pub", "software"))) {
            return true;
        }

        if (path.startsWith("/var/share/oss/") || path.startsWith("/var/share/paas/oss/")) {
            return true;
        }

        // SOP_ROOT/share/oss
        if (path.startsWith(getRootPath("share", "oss"))) {
            return true;
        }

        // SOP_ROOT/log/oss
        if (path.startsWith(getRootPath("log", "oss"))) {
            return true;
        }

        if (path.startsWith("/tmp/oss/") || path.startsWith("/tmp/paas/oss/")) {
            return true;
        }
        return false;
    }

    /**
     * 去掉具体路径字符串，只保留路径变量名称
     */
    public static String trimPath4Log(String filepath) {
        if (null != filepath) {
            // String.replace swaps every occurrence, not just a leading prefix. The more specific
            // roots are replaced first, before the generic /var/share, /var/log and /tmp entries.
            filepath = filepath.replace(SYSCommonUtils.getInstallRootPath(), "INSTALL_ROOT");
            filepath = filepath.replace(getRootPath("pub"), "BASE_REPO_DIR");
            filepath = filepath.replace(getRootPath("share"), "BASE_SHARE_DIR_L");
            filepath = filepath.replace(getRootPath("log"), "BASE_LOG_DIR_L");
            filepath = filepath.replace(getDataRootPath("mysql"), "BASE_MYSQL_DIR");
            filepath = filepath.replace(getDataRootPath("redis"), "BASE_REDIS_DIR");
            filepath = filepath.replace("/var/share", "BASE_SHARE_DIR");
            filepath = filepath.replace("/var/log", "BASE_LOG_DIR");
            filepath = filepath.replace("/tmp", "BASE_TMP_DIR");
        }

        return filepath;
    }

}
