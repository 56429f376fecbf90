/*
 * Tests the JSONObject and JSONArray model along with the SYSJsonUtils and JsonFileUtil helpers.
 * The first test parses text, reads typed values, and checks that toString reproduces the input
 * exactly. It also converts beans to JSON and applies an exclude list. The second test writes a
 * bean to a file under the IPMC path, then reads it back both as a JSON tree and as a bean.
 */
package com.obvivia.manager.cbb.commonutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class JsonTest {
    public static class Bean {
        public String name;

        public List<String> tags;

        public long size;
    }

    public static class Holder {
        /**
         * The exclude list at the bean conversion below removes this field, leaving only bean.
         */
        public String secret = "s";

        public Bean bean = new Bean();
    }

    @Test
    void parsesReadsAndWritesJsonModel() {
        // n is 2^32 + 1, beyond int range, so getLong must keep all of it. ok is the string
        // "true", which getBoolean still accepts. list mixes a number, an object and a nested
        // array.
        String text = "{\"name\":\"a\",\"n\":4294967297,\"ok\":\"true\",\"inner\":{\"x\":1},\"list\":[1,{\"y\":\"z\"},[2]]}";
        JSONObject obj = JSONObject.fromObject(text);
        assertEquals("a", obj.getString("name"));
        assertEquals(4294967297L, obj.getLong("n"));
        assertTrue(obj.getBoolean("ok"));
        assertEquals(1, obj.getJSONObject("inner").getInt("x"));
        JSONArray list = obj.getJSONArray("list");
        assertEquals("z", list.getJSONObject(1).getString("y"));
        assertTrue(list.get(2) instanceof JSONArray);
        // Key order and number text are kept, so the output equals the input character for
        // character, even after a second parse.
        assertEquals(text, obj.toString());
        assertEquals(text, JSONObject.fromObject(obj.toString()).toString());

        Bean bean = new Bean();
        bean.name = "b";
        bean.tags = List.of("p", "q");
        JSONObject fromBean = JSONObject.fromObject(bean);
        assertEquals("[\"p\",\"q\"]", fromBean.getJSONArray("tags").toString());
        // Single-quoted strings are accepted when parsing.
        assertEquals("q", JSONArray.fromObject("['p','q']").getString(1));
        JSONObject filtered = JSONObject.fromObject(new Holder(), new String[] {"secret"});
        assertEquals("[bean]", filtered.keySet().toString());
        // Accumulating onto an existing string key turns its value into an array: "a" becomes
        // ["a","c"].
        obj.accumulate("name", "c");
        assertEquals("[\"a\",\"c\"]", obj.getJSONArray("name").toString());

        assertThrows(JSONException.class, () -> JSONObject.fromObject("{\"a\":"));
        assertThrows(JSONException.class, () -> JSONArray.fromObject("[1,"));
        // A missing key throws JSONException rather than returning null.
        assertThrows(JSONException.class, () -> obj.getString("missing"));
    }

    @Test
    void loadsAndSavesJsonFilesAndBeans() {
        String file = SYSCommonUtils.getIPMCPath("test/json/bean.json");
        Bean bean = new Bean();
        bean.name = "n1";
        bean.tags = List.of("t");
        bean.size = 4294967297L;
        // 0 means the write succeeded; size is again beyond int range.
        assertEquals(0, SYSJsonUtils.writeJsonObjectToFile(file, bean));

        JSONObject loaded = SYSJsonUtils.loadJsonObjectFromFile(file);
        assertEquals("n1", loaded.getString("name"));
        assertEquals(4294967297L, SYSJsonUtils.getLongValueFromJsonObject(loaded, "size", 0));
        // The given default, 7, is returned when the key is absent.
        assertEquals(7L, SYSJsonUtils.getLongValueFromJsonObject(loaded, "none", 7));
        Bean back = SYSJsonUtils.readObjectFromJsonString(JsonFileUtil.getJsonString(file), Bean.class);
        assertEquals(List.of("t"), back.tags);
        // The file text read back equals the bean's JSON string followed by one newline.
        assertEquals(SYSJsonUtils.writeObjectAsJsonString(bean) + "\n", JsonFileUtil.getJsonString(file));
        // Bad JSON and a missing file both give null instead of an exception.
        assertNull(SYSJsonUtils.readObjectFromJsonString("{bad", Bean.class));
        assertNull(SYSJsonUtils.loadJsonObjectFromFile(SYSCommonUtils.getIPMCPath("test/json/none.json")));
    }
}
