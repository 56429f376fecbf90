/*
 * Reads, writes and inspects files, first resolving each path to its canonical form with
 * getFormatPath. Content reads, writes and modification-time lookups also require
 * PathSecurityChecker.isInSecureDir to accept the path. Existence checks read basic file
 * attributes of the canonical path without following links. Errors are logged with paths shortened
 * by PathSecurityChecker.trimPath4Log and returned as values (an empty string, -1, 0, null or an
 * empty list), never thrown. Text is read and written in the platform default charset.
 */
package com.obvivia.manager.cbb.commonutil;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

/**
 * 该类为文件操作工具类
 */
public final class SYSFileUtils {
    private static final OssLog logger = OssLogFactory.getLog(SYSFileUtils.class);

    public static String getFileContent(String path) {
        if (!isFileExist(path) || !PathSecurityChecker.isInSecureDir(path)) {
            logger.error("file {} does not exist or not in secure path", PathSecurityChecker.trimPath4Log(path));
            return "";
        }

        // The secure-directory check runs on the path as given and again on its canonical form, so
        // a path that passes as written but resolves somewhere else is still rejected with "".
        String strCanonicalPath = getFormatPath(path);

        StringBuffer sb = new StringBuffer("");
        if (!isFileExist(strCanonicalPath) || !PathSecurityChecker.isInSecureDir(strCanonicalPath)) {
            logger.error("file {} does not exist or not in secure path", PathSecurityChecker.trimPath4Log(strCanonicalPath));
            return sb.toString();
        }

        BufferedReader bf = null;

        try {
            File file = new File(strCanonicalPath);

            bf = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), Charset.defaultCharset()));
            String line = null;
            // LineIterator strips line terminators and each line gets "\n" appended, so CRLF files
            // come back with LF only, and the result ends with "\n" even when the file's last line
            // did not.
            LineIterator lineIter = new LineIterator(bf);
            while (lineIter.hasNext()) {
                line = lineIter.nextLine();
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            // On a read error the content read so far is returned, not "".
            logger.error("read file {} catch an exception.", PathSecurityChecker.trimPath4Log(strCanonicalPath), e);
        } finally {
            if (null != bf) {
                try {
                    bf.close();
                } catch (IOException e) {
                    logger.error("close file {} catch an exception.", PathSecurityChecker.trimPath4Log(strCanonicalPath), e);
                }
            }
        }

        return sb.toString();
    }

    // 从mcagent配置文件中读取监听端口，读取失败返回-1
    public static int getMCAgentPort() {
        // The file is loaded as Java properties; a missing or unreadable file, including a path
        // getFormatPath turned into "", yields -1.
        String strCanonicalPath = getFormatPath(SYSCommonUtils.getIPMCAgentPath("etc/mcagent.conf"));

        Properties property = new Properties();
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(FileUtils.getFile(strCanonicalPath));
            property.load(fin);
        } catch (IOException e) {
            return -1;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    logger.error("close file {} catch an exception.", PathSecurityChecker.trimPath4Log(strCanonicalPath), e);
                }
            }
        }

        // A missing or non-numeric listen_port also gives -1.
        String value = property.getProperty("listen_port");
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns 0 on success and -1 when the path is outside a secure directory or writing fails;
     * FileUtils.openOutputStream creates missing parent directories and overwrites an existing
     * file.
     */
    public static int writeFileContent(String path, String content) {
        String strCanonicalPath = getFormatPath(path);

        if (!PathSecurityChecker.isInSecureDir(strCanonicalPath)) {
            logger.error("file {} is not in secure path", PathSecurityChecker.trimPath4Log(strCanonicalPath));
            return -1;
        }

        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(FileUtils.openOutputStream(new File(strCanonicalPath)), Charset.defaultCharset());
            out.write(content);
            // Flushing inside the try makes a flush error count as a write failure with -1, while
            // an error on close is only logged and still returns 0.
            out.flush();
        } catch (IOException e) {
            logger.error("Write file {} catch an exception.", PathSecurityChecker.trimPath4Log(strCanonicalPath), e);
            return -1;
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("Close file {} catch an exception.", PathSecurityChecker.trimPath4Log(strCanonicalPath), e);
                }
            }
        }

        return 0;
    }

    /**
     * Returns null when the entry does not exist or its attributes cannot be read, and callers
     * treat null as "not there".
     */
    private static BasicFileAttributes getFileAttributes(String path) {
        String strCanonicalPath = getFormatPath(path);

        BasicFileAttributes attrs = null;
        try {
            File file = new File(strCanonicalPath);
            if (file.exists()) {
                // NOFOLLOW_LINKS makes the attributes describe the entry itself rather than a link
                // target.
                attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class, new LinkOption[] {LinkOption.NOFOLLOW_LINKS});
            }
        } catch (IOException e) {
            logger.error("get attributes of path catch an exception.", e);
        }

        return attrs;
    }

    /**
     * True only for a regular file, so a directory at the path gives false.
     */
    public static boolean isFileExist(String path) {
        BasicFileAttributes attrs = getFileAttributes(path);

        if (null != attrs && attrs.isRegularFile()) {
            return true;
        }

        return false;
    }

    public static boolean isDirectoryExist(String path) {
        BasicFileAttributes attrs = getFileAttributes(path);

        if (null != attrs && attrs.isDirectory()) {
            return true;
        }

        return false;
    }

    /**
     * Returns bare names rather than full paths, with no secure-directory check; a non-directory
     * or a failed listing gives an empty list that looks like an empty directory. A null filter
     * lists every entry.
     */
    public static List<String> getSubFileNameList(String path, FileFilter filter) {
        List<String> fileNameList = new ArrayList<String>();
        File file = new File(path);
        if (!file.isDirectory()) {
            logger.warn("Path {} is not a vaild directory.", PathSecurityChecker.trimPath4Log(path));
            return fileNameList;
        }

        File[] subFileList = file.listFiles(filter);
        if (null == subFileList) {
            logger.error("List files under {} failed.", PathSecurityChecker.trimPath4Log(path));
            return fileNameList;
        }

        for (File subFile : subFileList) {
            fileNameList.add(subFile.getName());
        }

        return fileNameList;
    }

    /**
     * Joins path and pathnames with the platform separator, then canonicalizes. For example,
     * ("/opt/app", "etc", "..", "x.conf") on Unix gives "/opt/app/x.conf". path must not be null,
     * and an I/O failure returns "", which later existence and security checks reject.
     */
    public static String getFormatPath(String path, String... pathnames) {
        StringBuffer sbuf = new StringBuffer(path);

        for (String pathname : pathnames) {
            sbuf.append(File.separator).append(pathname);
        }

        String newPath = sbuf.toString();
        try {
            return (new File(newPath)).getCanonicalPath();
        } catch (IOException e) {
            logger.error("Get canonical path {} catch an exception.", PathSecurityChecker.trimPath4Log(newPath), e);
            return "";
        }
    }

    public static String getFormatPath(File file, String... pathnames) {
        return getFormatPath(file.getPath(), pathnames);
    }

    /**
     * 获取文件的修改时间
     * @param path 文件路径
     * @return 修改时间，文件不存在或不在安全目录时返回0
     */
    public static long getFileModifyTime(String path) {

        String strCanonicalPath = getFormatPath(path);
        // Returns the time from File.lastModified, in milliseconds since the epoch.
        if (!(isFileExist(strCanonicalPath) && PathSecurityChecker.isInSecureDir(strCanonicalPath))) {
            logger.error("file {} does not exist or not in secure path", PathSecurityChecker.trimPath4Log(strCanonicalPath));
            return 0;
        }
        return (new File(path)).lastModified();
    }
}
