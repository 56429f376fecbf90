/*
 * Stand-in for the vendor platform's PBKDF2-HMAC-SHA1 password hash, which cannot be had: the JDK's
 * SecretKeyFactory with a fixed iteration count and key length.
 */
package com.huawei.bsp.encrypt.cbb.impl;

import com.huawei.bsp.encrypt.cbb.KeyException;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class PBKDF2WithHmacSHA1 {
    private static final int ITERATIONS = 10000;

    private static final int KEY_BITS = 256;

    private PBKDF2WithHmacSHA1() {
    }

    public static byte[] passwordHash(char[] password, byte[] salt) throws KeyException {
        return hash("PBKDF2WithHmacSHA1", password, salt);
    }

    static byte[] hash(String algorithm, char[] password, byte[] salt) throws KeyException {
        PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS);
        try {
            return SecretKeyFactory.getInstance(algorithm).generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new KeyException("passwordHash failed", e);
        } finally {
            spec.clearPassword();
        }
    }
}
