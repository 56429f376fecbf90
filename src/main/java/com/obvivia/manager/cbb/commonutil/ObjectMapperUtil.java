/*
 * Holds two shared Jackson mappers that are set up once at class load. Both ignore unknown JSON
 * fields, and the second also accepts comments. Every caller gets the same instances.
 */
package com.obvivia.manager.cbb.commonutil;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperUtil {
    private static ObjectMapper mapper = new ObjectMapper();

    private static ObjectMapper commentMapper = new ObjectMapper();
    static {
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        commentMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        commentMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
    }

    /**
     * <P>
     * 功能说明：
     * <li>获取类jsonobjectmapper实例</li>
     * </p>
     *
     * @return jsonObjectMapper 如果只是开放类字段使用可以直接使用此实例
     */
    public static ObjectMapper getObjectMapper() {
        return mapper;
    }

    public static ObjectMapper getCommentObjectMapper() {
        return commentMapper;
    }
}
