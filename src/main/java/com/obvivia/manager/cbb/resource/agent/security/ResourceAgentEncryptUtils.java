/*
 * Turns a password into Base64 text by running PBKDF2 over the password characters, with the UTF-8
 * bytes of rcode passed as the salt. Any KeyException becomes an OSSException with a fixed code.
 * The two-argument method always uses HMAC-SHA1, and the three-argument one picks SHA-256 or SHA1
 * by its flag.
 */
package com.obvivia.manager.cbb.resource.agent.security;

import com.huawei.bsp.encrypt.cbb.KeyException;
import com.huawei.bsp.encrypt.cbb.impl.PBKDF2WithHmacSHA1;
import com.huawei.bsp.encrypt.cbb.impl.PBKDF2WithHmacSHA256;
import com.obvivia.manager.cbb.exception.OSSException;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

/**
 * 该文件定义类ResourceAgentEncryptUtils
 *
 */
public class ResourceAgentEncryptUtils {
    /**
     * Gives the same result as the three-argument method called with isSHA256 false.
     */
    public static String encrypt(String rcode, char[] value) throws OSSException {
        try {
            byte[] ret = PBKDF2WithHmacSHA1.passwordHash(value, rcode.getBytes(Charset.forName("UTF-8")));
            return new String(Base64.encodeBase64(ret, false), Charset.forName("UTF-8"));
        } catch (KeyException e) {
            throw new OSSException("Auth.SecurityManager.27", "pvalue decrypt error.");
        }
    }

    /**
     * @param rcode      随机数
     * @param value      需要加密的用户密码
     * @param isSHA256   是否使用SHA-256方式加密
     * @Description 加密方法
     */
    public static String encrypt(String rcode, char[] value, boolean isSHA256) throws OSSException {
        try {
            byte[] ret = null;

            if (isSHA256) {
                ret = PBKDF2WithHmacSHA256.passwordHash(value, rcode.getBytes(Charset.forName("UTF-8")));
                // Grows the array by one byte, so the encoded text carries a trailing zero byte
                // after the SHA-256 hash and differs from the plain Base64 of that hash.
                ret = Arrays.copyOf(ret, ret.length + 1);
            } else {
                ret = PBKDF2WithHmacSHA1.passwordHash(value, rcode.getBytes(Charset.forName("UTF-8")));
            }

            // Passing false to encodeBase64 yields one unchunked line, which is then turned into a
            // String as UTF-8.
            return new String(Base64.encodeBase64(ret, false), Charset.forName("UTF-8"));
        } catch (KeyException e) {
            throw new OSSException("Auth.SecurityManager.27", "pvalue decrypt error.");
        }
    }
}
