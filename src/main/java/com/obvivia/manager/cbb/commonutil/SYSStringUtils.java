/*
 * Byte-level helpers over the UTF-8 form of a string: truncation to a byte budget without
 * splitting a multi-byte character, and conversion to lowercase hex. Both encode with getBytes and
 * return the input or an empty string if the encoding is refused.
 */
package com.obvivia.manager.cbb.commonutil;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.UnsupportedEncodingException;

public class SYSStringUtils {

    private static final OssLog logger = OssLogFactory.getLog(SYSStringUtils.class);

    private static final String HEX_CHAR_STRING = "0123456789abcdef";

    /**
     * Any byte not of the form 10xxxxxx counts as the start of a character, so ASCII bytes are
     * lead bytes too.
     */
    private static boolean isUTF8LeadByte(byte b) {
        // check whether is lead byte
        if ((b & 0xC0) == 0x80) {
            return false;
        }

        return true;
    }

    public static String truncateUTF8String(String utf8String, int size) {
        byte[] bytes;
        String truncatedString = utf8String;
        try {
            bytes = utf8String.getBytes("UTF-8");

            if (bytes.length <= size) {
                return truncatedString;
            }

            int length = size;
            // If the byte just past the cut starts a character, the first size bytes end on a
            // boundary and are decoded as they are.
            if (isUTF8LeadByte(bytes[length])) {
                return new String(bytes, 0, size, "UTF-8");
            }


            // Otherwise it walks back over continuation bytes to the lead byte of the split
            // character and then drops that byte as well; e.g. "aé" (61 C3 A9) with size 2 stops
            // at C3 and yields "a".
            while (length > 0 && !isUTF8LeadByte(bytes[length - 1])) {
                --length;
            }

            if (length <= 0) {
                return utf8String.substring(0, size - 1);
            }
            return new String(bytes, 0, length - 1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("truncat UTF-8 string catch an exception.");
            return truncatedString;
        }
    }

    /**
     * transalate string to hex string
     *
     * @param str to translated string
     * @return hex string
     */
    public static String toHexString(String str) {
        byte[] bytes = null;

        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("convert to hex string catch an unsupport encoding exception.", e);
            return "";
        }

        int length = bytes.length;
        StringBuilder sBuf = new StringBuilder(length * 2);
        for (int i = 0; i < length; ++i) {
            // Masking with 0xf0 and 0x0f removes the sign extension of negative bytes, so 0xC3
            // becomes "c3", high nibble first.
            sBuf.append(HEX_CHAR_STRING.charAt((bytes[i] & 0xf0) >> 4));
            sBuf.append(HEX_CHAR_STRING.charAt(bytes[i] & 0x0f));
        }

        return sBuf.toString();
    }
}
