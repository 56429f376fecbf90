/*
 * Resolves uflight install, bin, conf, app and dispatcher paths from WrapUtil's application root
 * or the IMAP_ROOT system property, and supplies the file helpers the deploy code uses. Besides
 * paths, it builds the built-in app list, normalizes separators, reads the default instance's HTTP
 * port and copies files without overwriting.
 */
package com.obvivia.engineering.uflight.upgrade;

import com.huawei.wrap.WrapUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Util {
    private static Logger logger = LoggerFactory.getLogger(Util.class);

    private static final String UFLIGHT_UNZIP_PATH = "common/uflight";
    
    private static final String DISPATCHER_UNZIP_PATH = "common/uflightdispatcher";

    private static final String IMAP_ROOT_STR = "IMAP_ROOT";

    private static final String CBB_UFLIGHT_PATH = "rtsp/Uflight";

    private Util() {

    }

    /**
     * In the cloud environment the path is appRoot/rtsp/Uflight/common/uflight. Otherwise it is
     * the IMAP_ROOT system property plus /common/uflight, which begins with the text null if that
     * property is unset.
     */
    public static String getUFlightInstallPath() {
        StringBuilder filePath = new StringBuilder();
        if (WrapUtil.isCloudSOPEnv()) {
            filePath.append(WrapUtil.getAppRoot()).append(File.separator).append(CBB_UFLIGHT_PATH)
                    .append(File.separator).append(UFLIGHT_UNZIP_PATH);
        } else {
            filePath.append(System.getProperty(IMAP_ROOT_STR)).append(File.separator).append(UFLIGHT_UNZIP_PATH);
        }
        return filePath.toString();
    }

    /**
     * Both branches give the install path plus bin; the cloud branch builds it through
     * getCbbUlightBinPath.
     */
    public static String getUFlightBinPath() {
        if (WrapUtil.isCloudSOPEnv()) {
            return getCbbUlightBinPath();
        } else {
            StringBuilder filePath = new StringBuilder();
            filePath.append(getUFlightInstallPath());
            filePath.append(File.separator).append("bin");
            return filePath.toString();
        }
    }

    public static String getCbbUlightBinPath() {
        StringBuilder filePath = new StringBuilder();
        filePath.append(WrapUtil.getAppRoot()).append(File.separator).append(CBB_UFLIGHT_PATH);
        filePath.append(File.separator).append(UFLIGHT_UNZIP_PATH).append(File.separator).append("bin");
        return filePath.toString();
    }

    public static String getUFlightConfPath() {
        StringBuilder filePath = new StringBuilder();
        filePath.append(getUFlightInstallPath());
        filePath.append(File.separator).append("conf");
        return filePath.toString();
    }

    /**
     * This path does not depend on the environment check. urlconfig.xml and the instance
     * directories live under it.
     */
    public static String getUFlightAppPath() {
        StringBuilder filePath = new StringBuilder();
        filePath.append(WrapUtil.getAppRoot()).append(File.separator).append("etc/oss_cfg/uflightapp");
        return filePath.toString();
    }
    
    /**
     * Ends with a separator, so callers append a file name directly.
     */
    public static String getDispatcherLog4jPath() {
        StringBuilder filePath = new StringBuilder();
        filePath.append(WrapUtil.getAppRoot()).append(File.separator).append(DISPATCHER_UNZIP_PATH);
        filePath.append(File.separator).append("conf").append(File.separator);
        return filePath.toString();
    }

    /**
     * An existing directory is reused as is. A failed mkdirs is only logged, so later copies into
     * it fail and are logged there.
     */
    static void createInstanceDir(String instanceDir) {
        boolean isSuccess = false;
        File file = new File(instanceDir);
        if (file.exists()) {
            logger.info("The uflight instance had been create");
        } else {
            isSuccess = file.mkdirs();
            if (!isSuccess) {
                logger.info("Create uflight instance directory fail");
            }
        }
    }

    /**
     * The web app is needed only when a valid http port is given.
     */
    public static boolean isNeedWebApp(int httpPort) {
        return httpPort >= 0;
    }

    /**
     * Order is core, then web if requested, then frame. Core and web have no URL and -1 ids, so
     * the dispatcher skips them, while frame registers /uflight with id 4005 and the given handle.
     */
    public static List<AppEntity> getUFlightAppLst(int procHandle, boolean needWebApp) {
        AppEntity coreApp = new AppEntity(getUFlightBinPath() + "/core_app.cfg", null, AppEntity.INVALIDATE_VALUE,
            AppEntity.INVALIDATE_VALUE);
        AppEntity webApp = new AppEntity(getUFlightBinPath() + "/web_app.cfg", null, AppEntity.INVALIDATE_VALUE,
            AppEntity.INVALIDATE_VALUE);
        AppEntity frameApp = new AppEntity(getUFlightBinPath() + "/frame_app.cfg", "/uflight", 4005, procHandle);

        List<AppEntity> appDataLst = new ArrayList<AppEntity>();
        appDataLst.add(coreApp);
        if (needWebApp) {
            appDataLst.add(webApp);
        }

        appDataLst.add(frameApp);
        return appDataLst;
    }

    /**
     * Both slash kinds become the platform separator; for example, a\b/c.cfg becomes a/b/c.cfg on
     * Linux and a\b\c.cfg on Windows. Null input throws NullPointerException.
     */
    static String replaceSeparator(String filePath) {
        String newFilePath = filePath.replace('/', File.separatorChar);
        newFilePath = newFilePath.replace('\\', File.separatorChar);
        return newFilePath;
    }

    /**
     * Looks in the install path for a non-directory file named FRAME_UFLIGHT_*_instanceInfo.cfg
     * and uses the first one listed, though File.listFiles does not guarantee an order. Returns -1
     * when no such file exists, or when httpport is missing or not a number, since parseInt then
     * throws.
     */
    static int getUflightHttpPort() {
        File uflightFile = new File(Util.getUFlightInstallPath());
        File[] files = uflightFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return false;
                }

                if (pathname.getName().startsWith("FRAME_UFLIGHT_")
                        && pathname.getName().endsWith("_instanceInfo.cfg")) {
                    return true;
                }
                return false;
            }
        });
        if (null == files || files.length == 0) {
            logger.error("getUflightHttpPort fail, the uflight instalnceInfo file not exist.");
            return AppEntity.INVALIDATE_VALUE;
        }

        Properties properties = new Properties();
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(files[0]);
            properties.load(inStream);
            return Integer.parseInt(properties.getProperty("httpport"));
        } catch (Exception e) {
            logger.error("getUflightHttpPort fail.", e);
            return AppEntity.INVALIDATE_VALUE;
        } finally {
            closeInStream(inStream);
        }
    }

    /**
     * Does nothing when the source is missing or the destination already exists, so an instance
     * file copied earlier is kept. Errors are logged, not thrown.
     */
    static void copyFile(String srcFile, String destFile) {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            File inFile = new File(srcFile);
            if (!inFile.exists()) {
                logger.error("copyFile fail, the srcFile not exists:" + inFile.getCanonicalPath());
                return;
            }

            File outFile = new File(destFile);
            if (outFile.exists()) {
                logger.error("copyFile fail, the destFile is exists, srcFile=" + inFile.getCanonicalPath()
                        + ",destFile=" + outFile.getCanonicalPath());
                return;
            }

            inStream = new FileInputStream(inFile);
            outStream = new FileOutputStream(outFile);
            inBuff = new BufferedInputStream(inStream);
            outBuff = new BufferedOutputStream(outStream);

            int c;
            // Copies in chunks of up to 1024 bytes, writing exactly the count each read returned.
            byte[] bytes = new byte[1024];
            c = inBuff.read(bytes);
            while (c != -1) {
                outBuff.write(bytes, 0, c);
                c = inBuff.read(bytes);
            }
            // This flush is needed because the raw output stream is closed before its buffered
            // wrapper in finally. Without it, the buffered tail would not reach the file.
            outBuff.flush();
        } catch (Exception e) {
            logger.error("copy file fail", e);
        } finally {
            closeInStream(inStream);
            closeInStream(inBuff);
            closeOutStream(outStream);
            closeOutStream(outBuff);
        }
        logger.info("copy file sucess");
    }

    /**
     * Null-tolerant close used for both raw and buffered streams; a close failure is only logged.
     */
    private static void closeInStream(InputStream inStream) {
        try {
            if (null != inStream) {
                inStream.close();
            }
        }
        catch (IOException e1) {
            logger.error("close inStream faile." + e1);
        }
    }

    private static void closeOutStream(OutputStream outStream) {
        try {
            if (null != outStream) {
                outStream.close();
            }
        }
        catch (IOException e1) {
            logger.error("close outStream faile." + e1);
        }
    }
}
