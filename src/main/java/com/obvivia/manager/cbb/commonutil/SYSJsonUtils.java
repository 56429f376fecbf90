/*
 * Converts between JSON text, files and objects using two APIs: JSONObject and JSONArray for
 * untyped key access, and one shared Jackson ObjectMapper for mapping to and from typed objects.
 * The mapper is configured once in a static block; if that setup throws, the error is only logged
 * and the mapper keeps whatever settings were applied. File loading reads text through
 * SYSFileUtils.getFileContent, can reparse it with ObjectMapperUtil.getCommentObjectMapper, and
 * then parses it as a JSONObject. Writing serializes with the shared mapper and passes the text to
 * SYSFileUtils.writeFileContent. Read failures return null, while serialization failures throw
 * JSONException.
 */
package com.obvivia.manager.cbb.commonutil;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个类提供json操作相关的公共方法
 */
public final class SYSJsonUtils {
    private static final OssLog logger = OssLogFactory.getLog(SYSJsonUtils.class);
    /**
     * Shared by every readObjectFromJsonString and writeObjectAsJsonString call, and configured
     * only in the static block below.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    static {
        try {
            //设置当解析的字段在实体类中不存在时则忽略
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            //允许解析单引号
            objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

            // Replacing the serializer provider affects the output of every
            // writeObjectAsJsonString call.
            CustomSerializerProvider sp = new CustomSerializerProvider();
            objectMapper.setSerializerProvider(sp);  
        } catch (Exception e) {
            // Logging instead of rethrowing lets the class load even if configuration fails
            // partway.
            logger.error("Initialize ObjectMapper failed:" + e.getMessage(), e);
        }
    }

    /**
     * On a parse failure only a fixed message is logged and null is returned; neither the content
     * nor the exception is written to the log.
     */
    public static JSONObject loadJsonObjectFromString(String content) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.fromObject(content);
        } catch (JSONException e) {
            logger.error("parse json object catch an exception.");
            jsonObject = null;
        }

        return jsonObject;
    }
    
    /**
     * 从字符串中创建json对象,解析失败时记录异常详情
     * @param content
     *            内容
     * @return json对象，解析失败返回null
     */
    public static JSONObject loadJsonObjFromStrWithNoSensitiveInfo(String content)
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = JSONObject.fromObject(content);
        }
        catch (JSONException e)
        {
            // This variant writes the exception itself to the log.
            logger.error("Parse content to json object fail", e);
            jsonObject = null;
        }
        return jsonObject;
    }
    
    

    public static JSONObject loadJsonObjectFromFile(String filepath, boolean handleComment) {
        String content = SYSFileUtils.getFileContent(filepath);
        // getFileContent returns "" both for a missing or rejected file and for an empty file, so
        // every such case ends here with null.
        if (null == content || "".equals(content)) {
            logger.error("file {} does not exist or empty.", PathSecurityChecker.trimPath4Log(filepath));
            return null;
        }

        
        if (handleComment) {
            ObjectMapper mapper = ObjectMapperUtil.getCommentObjectMapper();
            try {
                JsonNode node = mapper.readTree(content);
                // The re-serialized tree replaces content; if reparsing fails, content stays as
                // read and still goes to the JSONObject parser below.
                content = node.toString();
            } catch (IOException e) {
                logger.error("parse json from file {} failed.", PathSecurityChecker.trimPath4Log(filepath));
            }
        }

        JSONObject jsonObject = loadJsonObjectFromString(content);
        if (null == jsonObject) {
            logger.error("parse json from file {} failed.", PathSecurityChecker.trimPath4Log(filepath));
        }

        return jsonObject;
    }

    /**
     * Returns 0 on success, or -1 when serialization throws JSONException or writeFileContent
     * reports a failure.
     */
    public static int writeJsonObjectToFile(String filepath, Object obj) {
        try {
            // 对象转换为String
            String jsonString = writeObjectAsJsonString(obj);
            // 写入文件
            return SYSFileUtils.writeFileContent(filepath, jsonString);
        } catch (JSONException e) {
            logger.error("write object to file catch a json exception.", e);
            return -1;
        }
    }

    public static JSONObject loadJsonObjectFromFile(String filepath) {
        return loadJsonObjectFromFile(filepath, false);
    }

    /**
     * Rebuilds the list in place: it copies it, clears it, and adds back each non-blank item
     * trimmed. For example, ["a ", " ", null, "b"] becomes ["a", "b"]. The list must be
     * modifiable.
     */
    public static void trimFilter(List<String> srclist) {
        List<String> templist = new ArrayList<String>(srclist);
        srclist.clear();

        for (String item : templist) {
            if (null == item || "".equals(item.trim())) {
                continue;
            }
            srclist.add(item.trim());
        }
    }

    /**
     * Get string list from JSON array.
     *
     * @param jsonArray json array to operate
     * @return string list
     */
    public static List<String> getStringListFromStringJsonArray(JSONArray jsonArray) {
        if (null == jsonArray) {
            return new ArrayList<String>();
        }

        List<String> list = new ArrayList<String>();

        int size = jsonArray.size();
        for (int idx = 0; idx < size; idx++) {
            // Each element is read as a string and trimmed; trimFilter then drops blank ones, so
            // positions in the result need not match the array.
            list.add(jsonArray.getString(idx).trim());
        }

        trimFilter(list);
        return list;
    }

    /**
     * Get value from JSON object.
     *
     * @param jsonObject json object to operate
     * @param key        key to access json object
     * @param defValue   default value for a key
     * @return string value
     */
    public static String getStringValueFromJsonObject(JSONObject jsonObject, String key, String defValue) {
        String result = defValue;
        // A present key gives its trimmed string, while an absent key gives defValue untrimmed;
        // jsonObject must not be null.
        if (jsonObject.containsKey(key)) {
            result = jsonObject.getString(key).trim();
        }
        return result;
    }

    /**
     * Get value from JSON object.
     *
     * @param jsonObject json object to operate
     * @param key        key to access json object
     * @param defValue   default value for a key
     * @return integer value
     */
    public static int getIntValueFromJsonObject(JSONObject jsonObject, String key, int defValue) {
        int result = defValue;
        if (jsonObject.containsKey(key)) {
            // defValue is used only when the key is absent; a present value that cannot be
            // converted is left to getInt.
            result = jsonObject.getInt(key);
        }
        return result;
    }

    /**
     * Get value from JSON object.
     *
     * @param jsonObject json object to operate
     * @param key        key to access json object
     * @param defValue   default value for a key
     * @return long value
     */
    public static long getLongValueFromJsonObject(JSONObject jsonObject, String key, long defValue) {
        long result = defValue;
        if (jsonObject.containsKey(key)) {
            result = jsonObject.getLong(key);
        }
        return result;
    }

    /**
     * Get value from JSON object.
     *
     * @param jsonObject json object to operate
     * @param key        key to access json object
     * @param defValue   default value for a key
     * @return double value
     */
    public static double getDoubleValueFromJsonObject(JSONObject jsonObject, String key, double defValue) {
        double result = defValue;
        if (jsonObject.containsKey(key)) {
            result = jsonObject.getDouble(key);
        }
        return result;
    }

    /**
     * JsonParseException and JsonMappingException are subclasses of IOException, so they are
     * caught first; every failure returns null, and no content is logged.
     */
    public static <T> T readObjectFromJsonString(String content, Class<T> valueType) {
        try {
            return objectMapper.readValue(content, valueType);
        } catch (JsonParseException e) {
            logger.error("get json object from string catch a json parse exception.");
            return null;
        } catch (JsonMappingException e) {
            logger.error("get json object from string catch a json mapping exception.");
            return null;
        } catch (IOException e) {
            logger.error("get json object from string catch an IO exception.");
            return null;
        }
    }

    /**
     * The TypeReference is raw, so the result is cast unchecked to whatever T the caller expects.
     */
    public static <T> T readObjectFromJsonString(String content, TypeReference valueTypeRef) {
        try {
            return (T) objectMapper.readValue(content, valueTypeRef);
        } catch (JsonParseException e) {
            logger.error("get json object from string catch a json parse exception.");
            return null;
        } catch (JsonMappingException e) {
            logger.error("get json object from string catch a json mapping exception.");
            return null;
        } catch (IOException e) {
            logger.error("get json object from string catch an IO exception.");
            return null;
        }
    }

    /**
     * Each Jackson failure is rethrown as JSONException carrying only the exception class name as
     * its message; the original exception is not attached.
     */
    public static String writeObjectAsJsonString(Object object) throws JSONException {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonGenerationException e) {
            logger.error("write json object to string catch a json genarate exception.");
            throw new JSONException("JsonGenerationException");
        } catch (JsonMappingException e) {
            logger.error("write json object to string catch a json mapping exception.");
            throw new JSONException("JsonMappingException");
        } catch (IOException e) {
            logger.error("write json object to string catch an IO exception.");
            throw new JSONException("IOException");
        }
    }
}
