/*
 * Stand-in for the vendor platform's cipher key types, which cannot be had.
 */
package com.huawei.bsp.encrypt.cbb;

public enum KeyType {
    SHARE
}
