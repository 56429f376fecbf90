package com.obvivia.manager.cbb.commonutil;

import java.util.ArrayList;

/**
 * Static helpers that parse the given JSON text again on every call.
 */
public class JsonFileUtil {
    /**
     * return the jsonobject from the given json content
     * 
     * @param key to find
     * @param jsonString content
     * @return jsoncobject
     */
    public static JSONObject getJsonObject(String key, String jsonString) {
        // A missing key gives an empty JSONObject.
        JSONObject jo = JSONObject.fromObject(jsonString);
        return jo.getJSONObject(key);
    }

    /**
     * return the string from the given json content
     * 
     * @param key to find
     * @param jsonString content
     * @return string
     */
    public static String getString(String key, String jsonString) {
        // A missing key throws JSONException.
        JSONObject jo = JSONObject.fromObject(jsonString);
        return jo.getString(key);
    }

    /**
     * return the JsonArray from the given json content
     * 
     * @param key to find
     * @param jsonString content
     * @return JsonArray
     */
    public static JSONArray getJsonArray(String key, String jsonString) {
        JSONObject jo = JSONObject.fromObject(jsonString);
        // A missing key gives null.
        return jo.getJSONArray(key);
    }

    /**
     * return the jsonobject array from the given json array
     * 
     * @param conditionKey to find
     * @param conditionValue to find
     * @param key get string to
     * @param jsonArray content to search
     * @return jsonobject array
     */
    public static ArrayList<JSONObject> getJsonObject(String conditionKey, String conditionValue, String key,
            JSONArray jsonArray) {
        ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
        // Returns null, not an empty list, for null arguments or an empty array. Every element
        // must contain conditionKey or getString throws. A match that lacks key adds an empty
        // JSONObject.
        if (conditionKey == null || conditionValue == null || key == null) {
            return null;
        }
        if (jsonArray == null || jsonArray.size() <= 0) {
            return null;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.getString(conditionKey).equals(conditionValue)) {
                arrayList.add(jsonObject.getJSONObject(key));
            }
        }
        return arrayList;
    }

    /**
     * return the string from the given json array
     * 
     * @param conditionKey to find
     * @param conditionValue to find
     * @param key get string by
     * @param jsonArray content to search
     * @return String
     */
    public static String getString(String conditionKey, String conditionValue, String key, JSONArray jsonArray) {
        String arrayList = null;
        if (conditionKey == null || conditionValue == null || key == null) {
            return null;
        }
        if (jsonArray == null || jsonArray.size() <= 0) {
            return null;
        }

        // When several elements match, the last match wins: matches holding "x" then "y" return
        // "y".
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.getString(conditionKey).equals(conditionValue)) {
                arrayList = jsonObject.getString(key);
            }


        }
        return arrayList;
    }

    /**
     * return the JsonArray array from the given json array
     * 
     * @param conditionKey to find
     * @param conditionValue to find
     * @param key get jsonarray by
     * @param jsonArray content to search
     * @return jsonarray array list
     */
    public static ArrayList<JSONArray> getJsonArray(String conditionKey, String conditionValue, String key,
            JSONArray jsonArray) {
        ArrayList<JSONArray> arrayList = new ArrayList<JSONArray>();
        if (conditionKey == null || conditionValue == null || key == null) {
            return null;
        }
        if (jsonArray == null || jsonArray.size() <= 0) {
            return null;
        }

        // A match that lacks key adds a null entry to the list.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.getString(conditionKey).equals(conditionValue)) {
                arrayList.add(jsonObject.getJSONArray(key));
            }
        }
        return arrayList;
    }

    /**
     * return true is the json string has the given key,otherwise,false
     * 
     * @param key to check
     * @param jsonString content
     * @return boolean
     */
    public static boolean containsKey(String key, String jsonString) {
        // A null jsonString parses to an empty object, so the result is false.
        JSONObject jo = JSONObject.fromObject(jsonString);
        return jo.containsKey(key);
    }

    public static ArrayList<JSONObject> toList(JSONArray jsonArray) {
        ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.size(); i++) {
            arrayList.add(jsonArray.getJSONObject(i));
        }
        return arrayList;
    }

    public static String getJsonString(String filePath) {
        // The path is passed through without any check here.
        return SYSFileUtils.getFileContent(filePath);
    }
}
