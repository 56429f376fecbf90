package com.obvivia.manager.cbb.commonutil;

/**
 * Unchecked failure of a JSON parse, conversion or lookup through JSONObject and JSONArray.
 */
public class JSONException extends RuntimeException {
    private static final long serialVersionUID = 3467862049342087218L;

    public JSONException(String message) {
        super(message);
    }

    /**
     * JSONArray passes the Jackson failure here as the cause.
     */
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
