/*
 * Parses a loose text form of a boolean, such as a database column value, into a Java boolean.
 */
package com.obvivia.manager.cbb.dbutil;

public class BooleanTypeHandler {
    /**
     * 核对入参是否为true
     * @param val 入参
     * @return 是true 否false
     */
    public static boolean toBoolean(String val) {
        if (val != null) {
            val = val.trim();
            // After trimming, t, true and 1 give true, and f, false and 0 give false, with letters
            // matched case-insensitively; any other numeric text is true only when it equals 1, so
            // "1.0" is true and "2" false.
            if (val.equalsIgnoreCase("t") || val.equalsIgnoreCase("true") || val.equals("1")) {
                return true;
            } else if (val.equalsIgnoreCase("f") || val.equalsIgnoreCase("false") || val.equals("0")) {
                return false;
            } else  {
                try {
                    return Double.valueOf(val) == 1;
                } catch(NumberFormatException e){
                    // not a number, treated as false
                }
            }
        }
        // Null and non-numeric text fall through to false.
        return false;
    }
}
