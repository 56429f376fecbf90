package com.obvivia.manager.cbb.common;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;

/**
 * Common interface to deal with public methods used by all packages
 */
public final class StageUtils {

    /**
     * Operation description that describes a package is being scanned
     */
    public static final String OPER_SCAN_PACKAGE = "com.obvivia.manager.swmgr.scanpackage";

    /**
     * Operation description displayed for a package scanned successfully
     */
    public static final String DESC_SCAN_PACKAGE_SUCCESS = "com.obvivia.manager.swmgr.scanpackage.success";

    /**
     * Operation description displayed for a package scanned unsuccessfully
     */
    public static final String DESC_SCAN_PACKAGE_FAILED = "com.obvivia.manager.swmgr.scanpackage.failed";

    /**
     * Operation description that describes application is being installed
     */
    public static final String OPER_INSTALL_APP = "com.obvivia.manager.swmgr.installapp";

    /**
     * Operation description that describes application is being expansion-ed
     */
    public static final String OPER_EXPANSION = "com.obvivia.manager.swmgr.expansion";

    /**
     * Operation description displayed for a package assign node operation unsuccessfully
     */
    public static final String DESC_ASSIGN_NODE_FAILED = "com.obvivia.manager.swmgr.assignnode.failed";

    /**
     * Operation description displayed for an installation task is created unsuccessfully
     */
    public static final String DESC_CREATE_INSTALL_TASK_FAILED = "com.obvivia.manager.swmgr.createinstalltask.failed";

    /**
     * Operation description displayed for a package submitted successfully
     */
    public static final String DESC_SUBMIT_INSTALL_TASK_SUCCESS = "com.obvivia.manager.swmgr.submitintalltask.success";

    /**
     * Operation description displayed for a package submitted unsuccessfully
     */
    public static final String DESC_SUBMIT_INSTALL_TASK_FAILED = "com.obvivia.manager.swmgr.submitintalltask.failed";

    /**
     * Operation description is displayed for a package installed unsuccessfully as database failed
     */
    public static final String DESC_SUBMIT_INSTALL_TASK_FAILED_DATABASE = "com.obvivia.manager.swmgr.submitintalltask.failed.database";

    /**
     * Operation description displayed for an expansion task is created unsuccessfully
     */
    public static final String DESC_CREATE_EXPANSION_TASK_FAILED = "com.obvivia.manager.swmgr.createexpansiontask.failed";

    /**
     * Operation description displayed for a package expanded successfully
     */
    public static final String DESC_SUBMIT_EXPANSION_TASK_SUCCESS = "com.obvivia.manager.swmgr.submitexpansiontask.success";

    /**
     * Operation description displayed for a package expanded unsuccessfully
     */
    public static final String DESC_SUBMIT_EXPANSION_TASK_FAILED = "com.obvivia.manager.swmgr.submitexpansiontask.failed";

    /**
     * Operation description is displayed for a package expanded unsuccessfully as database failed
     */
    public static final String DESC_SUBMIT_EXPANSION_TASK_FAILED_DATABASE = "com.obvivia.manager.swmgr.submitexpansiontask.failed.database";

    /**
     * Shared by all static helpers in this class.
     */
    private static OssLog logger = OssLogFactory.getLog(StageUtils.class);

    /**
     * Initializes the StageUtils class
     */
    private StageUtils() {
    }

    /**
     * Converts from JAXB to String
     * 
     * @param jaxbObj Parameter
     * @throws JsonMappingException OutParameter
     * @throws JsonGenerationException OutParameter
     * @throws IOException OutParameter
     * @return String
     */
    public static String jaxbToString(Object jaxbObj) throws JsonGenerationException, JsonMappingException,
            IOException {

        // A fresh default mapper is built per call, so no shared configuration applies here.
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.writeValueAsString(jaxbObj);
    }

    /**
     * Coverts Json string to object
     * 
     * @param <T> Parameter
     * @param json Parameter
     * @param clazz Parameter
     * @throws IOException OutParameter
     * @return T
     */
    public static <T> T fromJson(String json, Class<T> clazz) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Indenting only affects writing and has no effect on this read.
        mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        mapper.configure(MapperFeature.USE_ANNOTATIONS, true);
        // Unknown JSON fields are ignored, so extra properties in the input do not fail the
        // mapping.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // The JSON text is read as UTF-8 bytes; a null json throws NullPointerException.
        InputStream inputStream = new ByteArrayInputStream(json.getBytes(Charset.forName("UTF8")));
        return mapper.readValue(inputStream, clazz);
    }

    /**
     * To get the file path saved in metadata.properties
     * 
     * @param pkgName Parameter
     * @return String
     */
    public static String getPackagePath(String pkgName) {
        // The metadata file sits under the root path at var/package/<pkgName>/metadata.properties.
        String pkgMetaPath = SYSFileUtils.getFormatPath(SYSCommonUtils.getIPMCRootPath(), "var/package", pkgName,
                "metadata.properties");
        if (!SYSFileUtils.isFileExist(pkgMetaPath)) {
            // An empty string means either that the metadata file is absent or that it has no
            // packagePath entry.
            return "";
        }

        StringReader reader = new StringReader(SYSFileUtils.getFileContent(pkgMetaPath));
        try {
            Properties properties = new Properties();
            properties.load(reader);
            return properties.getProperty("packagePath", "");
        } catch (IOException e) {
            // A read failure is logged and reported as an empty path instead of being thrown.
            logger.error("read error: " + e.getMessage());
            return "";
        } finally {
            reader.close();
        }
    }

    /**
     * Gets deploy template path
     * 
     * @param pkgName Parameter
     * @param deployTemplate Parameter
     * @return String
     */
    public static String getDeployTemplatePath(String pkgName, String deployTemplate) {

        // For example, pkgName "app" and template "std" give
        // var/package/app/package/deploy_template/std.json.
        String relativePath = "var/package/" + pkgName + "/package/deploy_template/" + deployTemplate + ".json";
        return SYSCommonUtils.getIPMCPath(relativePath);
    }

    /**
     * Encode bytes to base64 string
     * 
     * @param data encodeBase64Bytes Parameter
     * @throws UnsupportedEncodingException OutParameter
     * @return encoded string
     */
    public static String encodeBase64String(byte[] data) throws UnsupportedEncodingException {
        // Encoding uses a single unchunked line, without line breaks.
        return newStringUtf8(Base64.encodeBase64(data, false));
    }

    /**
     * Decode base64 bytes to string
     * 
     * @param data decodeBase64Bytes Parameter
     * @throws UnsupportedEncodingException OutParameter
     * @return decoded string
     */
    public static String decodeBase64String(byte[] data) throws UnsupportedEncodingException {
        // The decoded bytes are read as UTF-8 text, so this suits only data that was text.
        return newStringUtf8(Base64.decodeBase64(data));
    }

    /**
     * Encodes bytes to utf8 string
     * 
     * @param data data Parameter
     * @throws UnsupportedEncodingException OutParameter
     * @return String
     */
    public static String newStringUtf8(byte[] data) throws UnsupportedEncodingException {
        return newString(data, "UTF-8");
    }

    /**
     * Encodes bytes to string with specify charset
     * 
     * @param data data Parameter
     * @param charsetName charsetName Parameter
     * @throws UnsupportedEncodingException OutParameter
     * @return String
     */
    public static String newString(byte[] data, String charsetName) throws UnsupportedEncodingException {
        // A null array gives null rather than an exception; an unknown charset name throws
        // UnsupportedEncodingException.
        if (data == null) {
            return null;
        }
        return new String(data, charsetName);
    }

}
