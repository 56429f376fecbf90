/*
 * Stand-in for the vendor platform's key exception, which cannot be had.
 */
package com.huawei.bsp.encrypt.cbb;

public class KeyException extends Exception {
    private static final long serialVersionUID = 1L;

    public KeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
