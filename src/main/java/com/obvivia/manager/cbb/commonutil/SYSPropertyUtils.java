package com.obvivia.manager.cbb.commonutil;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Static helpers that read a properties file into a Properties object; every failure is logged and
 * yields an empty or partial result instead of an exception.
 */
public final class SYSPropertyUtils {

    private static final OssLog logger = OssLogFactory.getLog(SYSPropertyUtils.class);

    /**
     * get property by specified charsets
     *
     * @param path       property path
     * @param encodeName charset name
     * @return property
     */
    public static Properties getProperties(String path, String encodeName) {
        return getPropertiesInternal(path, encodeName);
    }

    /**
     * get property from filepath
     *
     * @param path filepath to load
     * @return property
     */
    public static Properties getProperties(String path) {
        return getPropertiesInternal(path, null);
    }

    /**
     * return the detailed property value by file
     *
     * @param path     property path
     * @param key      key name of the property
     * @param defvalue default value when key not exist
     * @return value of the specific key/property
     */
    public static String getProperty(String path, String key, String defvalue) {
        Properties propData = getPropertiesInternal(path, null);
        return propData.getProperty(key, defvalue);
    }

    /**
     * return the detailed property value by file
     *
     * @param path       property path
     * @param encodeName charset name
     * @param key        key name of the property
     * @param defvalue   default value when key not exist
     * @return value of the specific key/property
     */
    public static String getProperty(String path, String encodeName, String key, String defvalue) {
        Properties propData = getPropertiesInternal(path, encodeName);
        return propData.getProperty(key, defvalue);
    }

    /**
     * Returns an empty Properties, never null, when the file is missing, outside the secure
     * directory, or unreadable. Callers cannot tell these cases from an empty file.
     */
    private static Properties getPropertiesInternal(String path, String encodeName) {
        Properties props = new Properties();
        String strCanonicalPath = SYSFileUtils.getFormatPath(path);

        // The existence and secure-directory checks run on the formatted path, and that same path
        // is the one opened below.
        if ((!SYSFileUtils.isFileExist(strCanonicalPath)) || (!PathSecurityChecker
                .isInSecureDir(strCanonicalPath))) {
            logger.error("file {} does not exist or not in secure path",
                    PathSecurityChecker.trimPath4Log(strCanonicalPath));
            return props;
        }
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            fis = new FileInputStream(strCanonicalPath);
            // A null charset falls back to the JVM default, so one file can parse differently on
            // hosts with different default encodings.
            if (null != encodeName) {
                isr = new InputStreamReader(fis, encodeName);
            } else {
                isr = new InputStreamReader(fis, Charset.defaultCharset());
            }
            // An IOException partway through load keeps whatever entries were read before it, and
            // that partial set is returned.
            props.load(isr);
            fis.close();
        } catch (IOException e) {
            logger.error("load properties from file {} catch an IO exception.",
                    PathSecurityChecker.trimPath4Log(strCanonicalPath), e);
        } finally {
            // The reader is closed before the raw stream; the stream is closed again afterwards in
            // case the reader was never created.
            if (null != isr) {
                try {
                    isr.close();
                } catch (IOException e) {
                    logger.error("close file {} reader catch an IO exception.",
                            PathSecurityChecker.trimPath4Log(strCanonicalPath), e);
                }
            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    logger.error("close file {} stream catch an IO exception.",
                            PathSecurityChecker.trimPath4Log(strCanonicalPath), e);
                }
            }
        }
        return props;
    }
}
