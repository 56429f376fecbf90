/*
 * Stand-in for the vendor platform's PBKDF2-HMAC-SHA256 password hash, which cannot be had: the
 * JDK's SecretKeyFactory, with the same iteration count and key length as PBKDF2WithHmacSHA1.
 */
package com.huawei.bsp.encrypt.cbb.impl;

import com.huawei.bsp.encrypt.cbb.KeyException;

public final class PBKDF2WithHmacSHA256 {
    private PBKDF2WithHmacSHA256() {
    }

    public static byte[] passwordHash(char[] password, byte[] salt) throws KeyException {
        return PBKDF2WithHmacSHA1.hash("PBKDF2WithHmacSHA256", password, salt);
    }
}
