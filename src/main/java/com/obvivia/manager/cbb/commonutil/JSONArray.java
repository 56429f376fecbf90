/*
 * An ArrayList of plain objects that parses from and writes to JSON through one shared Jackson
 * mapper. fromObject normalises input into an array. element converts nested Maps and Collections
 * on the way in, so contents are built from JSONObject, JSONArray and scalar values. toString
 * serialises the whole list with the same mapper.
 */
package com.obvivia.manager.cbb.commonutil;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * List-backed JSON array, the counterpart of JSONObject. Maps and collections added through
 * element or fromObject are stored as JSONObject and JSONArray.
 */
public class JSONArray extends ArrayList<Object> {
    private static final long serialVersionUID = 5327541307961826917L;

    /**
     * The mapper is set up in the static block before any use. It accepts single-quoted JSON on
     * parse and serialises with CustomSerializerProvider.
     */
    private static ObjectMapper defaultObjMapper = new ObjectMapper();

    static {
        defaultObjMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        defaultObjMapper.setSerializerProvider(new CustomSerializerProvider());
    }

    /**
     * A collection gives its elements, JSON text "[...]" is parsed, and any other value becomes
     * the only element.
     */
    public static JSONArray fromObject(Object obj) {
        // An existing JSONArray is returned itself, not a copy, so changes to the result show in
        // the argument.
        if (obj instanceof JSONArray) {
            return (JSONArray) obj;
        }
        JSONArray array = new JSONArray();
        if (obj instanceof Collection) {
            for (Object value : (Collection<?>) obj) {
                array.element(value);
            }
        } else if (obj instanceof String && ((String) obj).trim().startsWith("[")) {
            try {
                // The parsed List goes back through fromObject, so nested maps and lists become
                // JSONObject and JSONArray. For example, "['a',{'k':1}]" gives ["a",
                // JSONObject{k=1}].
                array.addAll(fromObject(defaultObjMapper.readValue((String) obj, List.class)));
            } catch (JsonProcessingException e) {
                throw new JSONException("fromObject failed", e);
            }
        } else if (null != obj) {
            array.element(obj);
        }
        return array;
    }

    /**
     * Appends the value and returns this array.
     */
    public JSONArray element(Object value) {
        Object tempValue = value;
        // Values that are already JSONObject or JSONArray are stored as they are. Other Maps and
        // Collections are converted first.
        if (value instanceof Map && !(value instanceof JSONObject)) {
            tempValue = JSONObject.fromObject(value);
        } else if (value instanceof Collection && !(value instanceof JSONArray)) {
            tempValue = JSONArray.fromObject(value);
        }
        add(tempValue);
        return this;
    }

    public JSONObject getJSONObject(int index) {
        // Delegates to JSONObject.fromObject on the stored element; an index out of range throws
        // from get.
        return JSONObject.fromObject(get(index));
    }

    public String getString(int index) {
        Object value = get(index);
        // A null element stays null instead of becoming the text "null".
        return null == value ? null : value.toString();
    }

    @Override
    public String toString() {
        try {
            // Any JsonProcessingException is rethrown as the unchecked JSONException.
            return defaultObjMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new JSONException("toString failed", e);
        }
    }
}
