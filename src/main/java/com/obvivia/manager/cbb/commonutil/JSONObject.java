/*
 * Map-backed JSON object that keeps its entries in insertion order and builds itself from beans,
 * maps or JSON text through one shared Jackson ObjectMapper. fromObject writes any non-string
 * input to JSON text, reads that text back as a plain Map, and copies the entries in, turning
 * nested maps into JSONObject and nested collections into JSONArray. The filtered overloads drop
 * named properties both while writing and while copying. Typed getters coerce the stored value and
 * throw JSONException on a blank key or a null or unconvertible value, while the opt methods
 * return null or a default. put and putAll apply the same nested conversion and also parse strings
 * shaped like JSON objects or arrays; accumulate instead merges repeated keys into a JSONArray.
 */
package com.obvivia.manager.cbb.commonutil;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * Map methods delegate to properties, so entrySet and values return the live views of that map,
 * while keySet is wrapped read-only.
 */
public class JSONObject implements Map, Serializable {
    private static final long serialVersionUID = -54719329954411374L;

    private static OssLog logger = OssLogFactory.getLog(JSONObject.class);
    /*
     * json转换对象
     */
    private static ObjectMapper defaultObjMapper = new ObjectMapper();

    static {
        // Runs once at class load; every conversion here except the filtered writer uses this
        // mapper, so a failure is only logged and later calls run with whatever settings were
        // applied before the exception.
        try {
            // 设置为false时。反序列化时多余的对象内容忽略
            defaultObjMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Lets fromObject and toBean accept single-quoted JSON such as {'a':1}.
            defaultObjMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
            // Installed before any use, so every write through defaultObjMapper, toString
            // included, goes through CustomSerializerProvider.
            CustomSerializerProvider sp = new CustomSerializerProvider();
            defaultObjMapper.setSerializerProvider(sp);
        } catch (Exception e) {
            // 如果ObjectMapper的全局变量全局部分未能初始化，会导致后续失败
            logger.error("Initialize ObjectMapper failed:" + e.getMessage(), e);
        }
    }

    /*
     * 内部存储对象
     */
    private Map properties = new ListOrderedMap();

    /*
     * 创建对象
     */
    public static JSONObject fromObject(Object obj) {
        // A null input yields an empty object here, while the overloads that take ignore
        // properties throw on null.
        if (null == obj) {
            return new JSONObject();
        }
        // An existing JSONObject comes back as the same instance, not a copy, so changes made
        // through either reference are shared.
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        JSONObject json = new JSONObject();
        try {
            Map ret = null;
            // Strings are parsed directly; text whose top level is not an object, such as [1,2],
            // cannot be read as a Map and ends in JSONException.
            if (obj instanceof String) {
                ret = defaultObjMapper.readValue((String) obj, Map.class);
            } else {
                // 先序列化为string
                String jsonString = defaultObjMapper.writeValueAsString(obj);
                // The round trip through text turns a bean or map into plain Jackson types
                // (LinkedHashMap, ArrayList, String, Number, Boolean, null), which convertProperty
                // then wraps.
                ret = defaultObjMapper.readValue(jsonString, Map.class);
            }
            // readValue returns null for the literal text null, which leaves the result empty.
            if (null != ret) {
                convertProperty(json, ret, null);
            }
            return json;
        } catch (Exception e) {
            throw new JSONException("fromObject failed", e);
        }
    }

    /**
     * convert property with ignore properties
     * 
     * @param json
     * @param ret
     * @param ignoreProperties
     */
    private static void convertProperty(JSONObject json, Map ret, Set<String> ignoreProperties) {
        // Copies entries in the iteration order of ret; Jackson keeps document order and
        // properties is a ListOrderedMap, so the result keeps the key order of the JSON.
        for (Object obj : ret.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            // Keys are matched against the ignore set by their string form but are stored as the
            // original key object.
            String key = entry.getKey().toString();
            if (null != ignoreProperties && ignoreProperties.contains(key)) {
                continue;
            }
            Object value = entry.getValue();
            Object tempValue = transforValueToJson(value);

            // Writes straight into properties instead of calling put, so null values stay as
            // entries and string values are not parsed again as JSON.
            json.properties.put(entry.getKey(), tempValue);
        }
    }

    /**
     * change map and collection to json object recursively
     * 
     * @param value
     * @return
     */
    private static Object transforValueToJson(Object value) {
        // Converts only this one value; nested maps recurse through fromObject and
        // convertProperty, so a map inside a map becomes a JSONObject at every depth.
        Object tempValue = value;
        if (value instanceof Map && !(value instanceof JSONObject)) {
            // Uses the one-argument fromObject, so ignored property names are not removed from
            // nested maps during copying.
            tempValue = JSONObject.fromObject(value); // object to json
        } else if (value instanceof Collection && !(value instanceof JSONArray)) {
            tempValue = JSONArray.fromObject(value); // choose jsonarray as collection
        }
        return tempValue;
    }

    /*
     * 创建对象
     */
    public static JSONObject fromObject(Object obj, String[] ignoreProperties) {
        // Duplicate names collapse, and a null array gives an empty set, which the Set overload
        // treats as no filter at all.
        Set<String> ignoreSet = new HashSet<String>();
        if (null != ignoreProperties) {
            for (String property : ignoreProperties) {
                ignoreSet.add(property);
            }
        }
        return fromObject(obj, ignoreSet);
    }

    /*
     * 创建对象
     */
    public static JSONObject fromObject(Object obj, Set<String> ignoreProperties) {
        // The one-argument overload returns an empty object for null; this overload treats null as
        // an error.
        if (null == obj) {
            logger.error("fromObject param is emtpy");
            throw new JSONException("fromObject param is emtpy");
        }

        JSONObject json = new JSONObject();
        try {
            Map ret = null;
            ObjectWriter objWriter = defaultObjMapper.writer();
            if (ignoreProperties != null && !ignoreProperties.isEmpty()) {
                // Built anew on each call that has names to ignore; otherwise the plain writer of
                // the shared mapper is used.
                objWriter = getWriterWithFilter(obj, ignoreProperties);
            }
            // String input never passes through the filtered writer, so here ignored names are
            // removed only by convertProperty, and only from the top-level keys.
            if (obj instanceof String) {
                ret = defaultObjMapper.readValue(obj.toString(), Map.class);
            } else {
                // 先序列化为string
                String jsonString = objWriter.writeValueAsString(obj);
                ret = defaultObjMapper.readValue(jsonString, Map.class);
            }
            if (null != ret) {
                convertProperty(json, ret, ignoreProperties);
            }
            return json;
        } catch (Exception e) {
            logger.error("fromObject failed:" + e.getMessage(), e);
            throw new JSONException("fromObject failed", e);
        }
    }

    /**
     * Builds a fresh mapper with the same settings as defaultObjMapper, so the shared mapper never
     * picks up the filter setup.
     */
    private static ObjectWriter getWriterWithFilter(Object obj, Set<String> ignoreProperties) {
        ObjectMapper objMapper = new ObjectMapper();
        objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        CustomSerializerProvider sp = new CustomSerializerProvider();
        objMapper.setSerializerProvider(sp);

        // Takes filter ids from Annotated.getName, so a bean class needs no @JsonFilter annotation
        // to be filtered.
        objMapper.setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
            private static final long serialVersionUID = 7803579234214249536L;

            @Override
            public Object findFilterId(final Annotated ac) {
                return ac.getName();
            }
        });

        // Registered under the runtime class name of obj, which is what findFilterId returns for
        // that class. Nested beans have ids of their own with no filter and are written whole.
        FilterProvider filters = new SimpleFilterProvider().setFailOnUnknownId(false).addFilter(obj.getClass().getName(),
                SimpleBeanPropertyFilter.serializeAllExcept(ignoreProperties));
        // The filter provider is bound only to this writer; the mapper has none by default.
        return objMapper.writer(filters);
    }

    /**
     * Goes through the JSON text of jsonObject, so a null jsonObject throws NullPointerException
     * before the parameter check.
     */
    public static <T> T toBean(JSONObject jsonObject, Class<T> beanClass) {
        return toBean(jsonObject.toString(), beanClass);
    }

    public static <T> T toBean(String jsonStr, Class<T> clazz) {
        if (null == jsonStr || jsonStr.isEmpty() || null == clazz) {
            logger.error("parameter error");
            throw new JSONException("parameter error");
        }
        try {
            // Unknown fields are ignored by the mapper settings, so JSON that does not match the
            // class can yield a bean left at its defaults rather than an error.
            return defaultObjMapper.readValue(jsonStr, clazz);
        } catch (Exception e) {
            logger.error("JSONObject convert toBean Exception", e);
            throw new JSONException("JSONObject convert toBean Exception", e);
        }
    }

    /*
     * 获取对象的指定属性值
     */
    public Object get(String key) {
        // Overloads Map.get(Object) and is chosen when the argument is typed as String. It rejects
        // null or empty keys, and for an absent key it only warns and returns null.
        if (null == key || key.isEmpty()) {
            logger.error("the key is empty");
            throw new JSONException("the key is empty");
        } else if (!containsKey(key)) {
            logger.warn("the key:" + key + " is not exist");
        }
        return properties.get(key);
    }

    /*
     * 获取对象的指定属性值
     */
    public boolean getBoolean(String key) {
        if (null == key || key.isEmpty()) {
            logger.error("key is empty");
            throw new JSONException("key is empty");
        } else if (!this.containsKey(key)) {
            logger.warn("the key:" + key + " is not exist");
        }
        Object value = properties.get(key);

        if (null != value) {
            // Accepts Boolean values and the strings true or false in any case: "TRUE" gives true,
            // while 1 or "yes" fall through to the exception below.
            if (Boolean.FALSE.equals(value)
                    || (value instanceof String && ((String) value).equalsIgnoreCase("false"))) {
                return false;
            } else if (Boolean.TRUE.equals(value)
                    || (value instanceof String && ((String) value).equalsIgnoreCase("true"))) {
                return true;
            }
        }
        logger.error("JSONObject getBoolean failed,value is null or doesn't contain this key.key=" + key);
        throw new JSONException("JSONObject getBoolean failed,value is null or doesn't contain this key.key=" + key);
    }

    /*
     * 获取对象的指定属性值
     */
    public double getDouble(String key) {
        if (null == key || key.isEmpty()) {
            logger.error("key is empty");
            throw new JSONException("key is empty");
        } else if (!this.containsKey(key)) {
            logger.warn("the key:" + key + " is not exist");
        }
        Object value = properties.get(key);
        if (null != value) {
            try {
                // Numbers convert directly; anything else goes through its string form, so "3.5"
                // gives 3.5 while "abc" fails parsing and is rethrown as JSONException.
                return value instanceof Number ? ((Number) value).doubleValue()
                        : Double.parseDouble(value.toString());
            } catch (Exception e) {
                logger.error("getDouble failed:" + e.getMessage(), e);
                throw new JSONException("getDouble failed", e.getCause());
            }
        } else {
            logger.error("JSONObject getDouble failed,value is null or doesn't contain this key.key=" + key);
            throw new JSONException("JSONObject getDouble failed,value is null or doesn't contain this key.key=" + key);
        }
    }

    /*
     * 获取指定key的值，并转换为int
     */
    public int getInt(String key) {
        if (null == key || key.isEmpty()) {
            logger.error("key is empty");
            throw new JSONException("key is empty");
        } else if (!this.containsKey(key)) {
            logger.warn("the key:" + key + " is not exist");
        }
        Object o = get(key);
        if (o != null) {
            // A Number is narrowed by intValue, so a long beyond the int range wraps. Other values
            // go through getDouble and are truncated toward zero, so "7.9" gives 7.
            return o instanceof Number ? ((Number) o).intValue() : (int) getDouble(key);
        } else {
            logger.error("JSONObject getInt failed,value is null or doesn't contain this key.key=" + key);
            throw new JSONException("JSONObject getInt failed,value is null or doesn't contain this key.key=" + key);
        }
    }

    /*
     * 获取指定key的值，并转换为long
     */
    public long getLong(String key) {
        StackTraceElement[] trace = new Exception().getStackTrace();
        if (!trace[1].toString().contains("com.huawei.lego.core.sdk.util")) {
            logger.error("jackson-debug:" + trace[1] + trace[0]);
        }
        if (null == key || key.isEmpty()) {
            logger.error("key is empty");
            throw new JSONException("key is empty");
        } else if (!this.containsKey(key)) {
            logger.warn("the key:" + key + " is not exist");
        }
        Object o = get(key);
        if (o != null) {
            // A string goes through double before the cast, so digits beyond double precision are
            // lost: "9007199254740993" gives 9007199254740992.
            return o instanceof Number ? ((Number) o).longValue() : (long) getDouble(key);
        } else {
            logger.error("JSONObject getLong failed,value is null or doesn't contain this key.key=" + key);
            throw new JSONException("JSONObject getLong failed,value is null or doesn't contain this key.key=" + key);
        }
    }

    /*
     * 获取指定key的值，并转换为string
     */
    public String getString(String key) {
        if (null == key || key.isEmpty()) {
            logger.error("the key is empty");
            throw new JSONException("the key is empty");
        } else if (!this.containsKey(key)) {
            // Stricter than the other getters: an absent key throws, while a key that is present
            // with a null value returns null.
            logger.warn("JSONObject getString failed,the object doesn't contain this key.key=" + key);
            throw new JSONException("JSONObject[" + key + "] not found.");
        } else {
            Object o = get(key);
            if (o != null) {
                // A nested JSONObject comes back as its JSON text, through toString.
                return o.toString();
            } else {
                return null;
            }
        }
    }

    /*
     * 以字符串形式转换对象
     */
    @Override
    public String toString() {
        try {
            // Only the entries in properties are written, in insertion order; toBean parses this
            // text.
            return defaultObjMapper.writeValueAsString(properties);
        } catch (JsonProcessingException e) {
            logger.error("toString failed:" + e.getMessage(), e);
            throw new JSONException("toString failed", e.getCause());
        }
    }

    /*
     * 获取指定JSONObject对象
     */
    public JSONObject getJSONObject(String key) {
        if (null == key || key.isEmpty()) {
            logger.error("the key is empty");
            throw new JSONException("the key is empty");
        } else if (!this.containsKey(key)) {
            logger.warn("the key:" + key + " is not exist");
        }
        Object o = get(key);
        if (null != o) {
            JSONObject json = null;
            // A string value is parsed as JSON, and a bean or map is round-tripped. A number or
            // boolean is not an object and throws JSONException. The result is not stored back, so
            // each call on a string value parses it again.
            if (!(o instanceof JSONObject)) {
                json = JSONObject.fromObject(o);
            } else {
                json = (JSONObject) o;
            }
            return json;
        } else {
            // An absent key or a null value gives a new empty object that is not stored in this
            // map.
            return new JSONObject();
        }
    }

    /*
     * 获取指定JSONArray对象
     */
    public JSONArray getJSONArray(String key) {
        if (null == key || key.isEmpty()) {
            logger.error("the key is empty");
            throw new JSONException("the key is empty");
        } else if (!this.containsKey(key)) {
            logger.warn("the key:" + key + " is not exist");
        }
        Object o = get(key);
        if (null != o) {
            JSONArray array = null;
            // The converted array is not stored back into this map.
            if (!(o instanceof JSONArray)) {
                array = JSONArray.fromObject(o);
            } else {
                array = (JSONArray) o;
            }
            return array;
        } else {
            // Returns null here, where getJSONObject would return an empty object.
            return null;
        }
    }

    /*
     * 清除所有属性
     */
    public void clear() {
        properties.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return properties.containsValue(value);
    }

    /*
     * 移除指定key的属性
     */
    public JSONObject discard(String key) {
        // Returns this so that calls can be chained; a missing key is simply a no-op.
        properties.remove(key);
        return this;
    }

    @Override
    public Set entrySet() {
        return properties.entrySet();
    }

    @Override
    public Object get(Object key) {
        return this.properties.get(key);
    }

    @Override
    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /*
     * 判断是不是空对象
     */
    public boolean isNullObject() {
        return properties == null || properties.isEmpty();
    }

    /*
     * 获取keys
     */
    public Iterator keys() {
        // Iterates the live key set, not the read-only wrapper that keySet returns.
        return properties.keySet().iterator();
    }

    /*
     * 获取keys
     */
    public Set keySet() {
        // 返回自读的keyset防止被修改
        return Collections.unmodifiableSet(properties.keySet());
    }

    /*
     * 获取名字列表
     */
    public JSONArray names() {
        return JSONArray.fromObject(keySet());
    }

    /*
     * 获取指定key的值
     */
    public Object opt(String key) {
        // No warning and no key check: a null or absent key simply yields null.
        return key == null ? null : properties.get(key);
    }

    /*
     * 获取指定值转换为string
     */
    public String optString(String key) {
        // Absent keys and null values both come back as "", not null.
        return optString(key, "");
    }

    /*
     * 获取指定值转换为string
     */
    public String optString(String key, String defaultString) {
        Object o = opt(key);
        return o != null ? o.toString() : defaultString;
    }

    /*
     * 添加属性
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object put(Object key, Object value) {
        // Only the key is checked for null, so any non-null object is accepted as a key, not just
        // strings.
        if (null == key) {
            logger.error("the key is empty");
            throw new JSONException("the key is empty");
        }
        // A null value is not stored, and any existing entry for key is left as it was; the return
        // is this, not a previous value.
        if (null == value) {
            logger.info("the value will put is null");
            return this;
        }
        Object tempValue = value;
        // 此处只对json字符串进行转换，转换为null可以接受
        if (value instanceof String) {
            tempValue = convertStr2Json(value);
        } else if (value instanceof Map && !(value instanceof JSONObject)) {
            tempValue = JSONObject.fromObject(value); // object to json
        } else if (value instanceof Collection && !(value instanceof JSONArray)) {
            tempValue = JSONArray.fromObject(value); // choose jsonarray as collection
        }

        // Returns the value that key held before, or null if there was none.
        return properties.put(key, tempValue);
    }

    /**
     * put string convert to json
     * 
     * @param value string value
     * @return json object
     */
    private Object convertStr2Json(Object value) {
        Object tempValue = value;
        try {
            // {}: to json object
            if (((String) value).startsWith("{") && ((String) value).endsWith("}")) {
                // Only text that starts with { and ends with } is parsed as an object, so
                // "{\"a\":1}" becomes a JSONObject with a = 1; text with [ and ] goes to
                // JSONArray.
                tempValue = JSONObject.fromObject(value);
            } else if (((String) value).startsWith("[") && ((String) value).endsWith("]")) {
                // []: to json array
                tempValue = JSONArray.fromObject(value);
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the original string is stored unchanged.
            logger.error("can't convert string to JSON Object.", e);
        }
        return tempValue;
    }

    /*
     * 通过map进行赋值
     */
    @Override
    public void putAll(Map map) {
        // Every entry goes through put, so null values are skipped and JSON-shaped strings are
        // parsed.
        if (null == map) {
            logger.error("the map is null");
            throw new JSONException("the map is null");
        }
        for (Object obj : map.entrySet()) {
            Entry entry = (Entry) obj;
            Object key = entry.getKey();
            Object value = entry.getValue();
            put(key, value);
        }
    }

    /**
     * 移除指定key的属性
     */
    @Override
    public Object remove(Object key) {
        // Unlike put, this has no key check, and it returns the removed value.
        return properties.remove(key);
    }

    /*
     * 判断是否包含指定key
     */
    public boolean has(String key) {
        return properties.containsKey(key);
    }

    @Override
    public int size() {

        return properties.size();
    }

    /**
     * The values and entries methods operate directly on the underlying map
     */
    @Override
    public Collection values() {
        return properties.values();
    }

    /*
     * 追加属性值，key已存在时合并为数组
     */
    public JSONObject accumulate(String key, boolean value) {
        // Boxes to Boolean.TRUE or Boolean.FALSE; the primitive overloads below box through
        // autoboxing into Double, Integer or Long.
        return accumulateImpl(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    /*
     * 追加属性值，key已存在时合并为数组
     */
    public JSONObject accumulate(String key, double value) {
        return accumulateImpl(key, value);
    }

    /*
     * 追加属性值，key已存在时合并为数组
     */
    public JSONObject accumulate(String key, int value) {
        return accumulateImpl(key, value);
    }

    /*
     * 追加属性值，key已存在时合并为数组
     */
    public JSONObject accumulate(String key, long value) {
        return accumulateImpl(key, value);
    }

    /*
     * 追加属性值，key已存在时合并为数组
     */
    public JSONObject accumulate(String key, Object value) {
        return accumulateImpl(key, value);
    }

    @SuppressWarnings("unchecked")
    public void accumulateAll(Map map) {
        // With a JSONObject source the keys are cast straight to String, so a non-String key
        // stored through put throws ClassCastException; any other map turns keys into text with
        // String.valueOf, so a null key becomes "null".
        if (map instanceof JSONObject) {
            for (Iterator entries = map.entrySet().iterator(); entries.hasNext();) {
                Entry entry = (Entry) entries.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                accumulate(key, value);
            }
        } else {
            for (Iterator entries = map.entrySet().iterator(); entries.hasNext();) {
                Entry entry = (Entry) entries.next();
                // A null map fails with NullPointerException on entrySet in either branch.
                String key = String.valueOf(entry.getKey());
                Object value = entry.getValue();
                accumulate(key, value);

            }
        }
    }

    /**
     * @param key
     * @param value
     * @return this.
     */
    private JSONObject accumulateImpl(String key, Object value) {
        if (null == this) {
            throw new JSONException("Can't accumulate on null object");
        }
        // 追加自身时先复制一份，避免自引用
        if (this.equals(value) && this.hashCode() == value.hashCode()) {
            // JSONObject does not override equals, so the check above matches only this very
            // instance. The copy is made before the key is added, so the stored value holds the
            // state from before the call.
            String json = SYSJsonUtils.writeObjectAsJsonString(value);
            JSONObject jsonObject = SYSJsonUtils.readObjectFromJsonString(json, JSONObject.class);
            value = jsonObject;
        }
        // The first value for a key is stored as it is, and a second one turns the entry into a
        // JSONArray of [old, new]. Accumulating 1 twice under "a" gives a:[1,1].
        if (!has(key)) {
            setInternal(key, value);
        } else {
            Object o = get(key);
            // If the first value stored was already a JSONArray, later values go into that array
            // instead of nesting it.
            if (o instanceof JSONArray) {
                ((JSONArray) o).element(value);
            } else {
                setInternal(key, new JSONArray().element(o).element(value));
            }
        }
        return this;
    }

    private JSONObject setInternal(String key, Object value) {
        return setInternalImpl(key, value);
    }

    private JSONObject setInternalImpl(String key, Object value) {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        // Stores the value raw, without the null skip or string parsing that put applies.
        properties.put(key, value);
        return this;
    }

    public JSONObject element(String key, Object value) {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        // A null value removes the key, where put would leave an existing entry in place.
        if (value != null) {
            setInternal(key, value);
        } else {
            remove(key);
        }
        return this;
    }
}
