package com.obvivia.manager.cbb.commonutil;

/**
 * System constant definition.
 */
public class SYSConstants {

    /** Encode name. */
    public static final String UTF8_ENCODE_NAME = "UTF-8";
}
