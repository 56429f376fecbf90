/*
 * Resolves install and runtime directories from environment variables. When a variable is unset or
 * empty, each falls back to a default built from getInstallRootPath, which itself falls back to
 * PathSecurityChecker. Setting INSTALL_ROOT therefore moves every default below it, while a more
 * specific variable overrides only its own branch. It also gives the host name, an OS check and
 * the local node id read from the IPMC agent config.
 */
package com.obvivia.manager.cbb.commonutil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Paths;

/**
 * Environment and install-path helpers. The roots come from environment variables (see README):
 * INSTALL_ROOT, APP_SHARE_ROOT, APP_ROOT, IPMC_ROOT, IPMC_AGENT_ROOT, TENANT_ROOT,
 * RTSP_COMMON_ROOT and PYTHON_BIN.
 */
public final class SYSCommonUtils {
    private SYSCommonUtils() {
    }

    /**
     * Returns "" when the variable is unset.
     */
    public static String getEnv(String name) {
        // Callers never get null; a variable that is set but empty also yields "".
        String value = System.getenv(name);
        return null == value ? "" : value;
    }

    /**
     * Returns def when the variable is unset or empty.
     */
    public static String getEnv(String name, String def) {
        String value = getEnv(name);
        // Empty counts as unset: FOO="" returns def, just as a missing FOO does.
        return value.isEmpty() ? def : value;
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // When the local host can't be resolved, the HOSTNAME variable is used, then
            // "localhost".
            return getEnv("HOSTNAME", "localhost");
        }
    }

    public static boolean isWindows() {
        // A missing os.name property is read as "", which gives false.
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    public static String getInstallRootPath() {
        return getEnv("INSTALL_ROOT", PathSecurityChecker.getRootPath("oss"));
    }

    public static String getAppShareRoot() {
        return getEnv("APP_SHARE_ROOT", PathSecurityChecker.getRootPath("share", "oss"));
    }

    public static String getAppPath(String relativePath) {
        // For example, with APP_ROOT unset and INSTALL_ROOT=/opt/x, getAppPath("etc") returns
        // /opt/x/etc.
        return join(getEnv("APP_ROOT", getInstallRootPath()), relativePath);
    }

    public static String getIPMCRootPath() {
        return getEnv("IPMC_ROOT", join(getInstallRootPath(), "ipmc"));
    }

    public static String getIPMCPath(String relativePath) {
        return join(getIPMCRootPath(), relativePath);
    }

    public static String getIPMCAgentPath(String relativePath) {
        return join(getEnv("IPMC_AGENT_ROOT", join(getInstallRootPath(), "mcagent")), relativePath);
    }

    public static String getTenantPath(String tenantName, String relativePath) {
        // The tenant name is a path segment between the root and the relative path. With
        // TENANT_ROOT=/t, ("om", "a.json") gives /t/om/a.json.
        return join(join(getEnv("TENANT_ROOT", join(getInstallRootPath(), "tenants")), tenantName), relativePath);
    }

    public static String getRTSPCommonPath(String relativePath) {
        return join(getEnv("RTSP_COMMON_ROOT", join(getInstallRootPath(), "rtsp/common")), relativePath);
    }

    public static String getPythonBinPath() {
        return getEnv("PYTHON_BIN", "/usr/bin/python3");
    }

    /**
     * The local node's id: localnodeid in the IPMC's var/agent/mcagentid.conf, "" when absent.
     */
    public static String getLocalNodeId() {
        // Passes "" as the default, then trims surrounding whitespace from whatever value is read.
        return SYSPropertyUtils.getProperty(getIPMCPath("var/agent/mcagentid.conf"), "localnodeid", "").trim();
    }

    private static String join(String root, String relativePath) {
        // Paths.get joins with the platform separator and treats "rtsp/common" as two segments.
        // Invalid path text throws InvalidPathException.
        return Paths.get(root, relativePath).toString();
    }
}
