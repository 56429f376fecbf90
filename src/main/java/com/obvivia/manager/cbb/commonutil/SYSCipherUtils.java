/*
 * Moves secret character data between two shared keys of a CipherManager, one under the alias
 * common_shared and one under redis_shared. Re-encryption decrypts with the common alias into a
 * temporary plaintext array, encrypts that array with the redis alias, and zeroes the plaintext in
 * a finally block. The other methods encrypt or decrypt with a single alias. Cipher failures
 * become a RuntimeException in the redis methods but null or an empty byte array in the common-key
 * methods, so callers must handle both styles.
 */
package com.obvivia.manager.cbb.commonutil;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;

/**
 * 加密解密相关工具
*/
public class SYSCipherUtils {

    /**
     * Alias for the common shared key; encryptByCommonKey encrypts with it, and decryptByCommonKey
     * and the first step of re-encryption decrypt with it.
     */
    private static final String COMMON_SHARE = "common_shared";
    /**
     * Alias for the redis shared key; only ciphertext produced under it can be read back by
     * decryptByRedisKey.
     */
    private static final String REDIS_SHARE = "redis_shared";

    /**
     * 将公共密钥加密的密文转换为redis密钥加密的密文，针对string类型的输入
     * 
     * @param pwd 待转换的字符串
     * @return 转换后的字符串，输入为空时返回原字符串
     */
    public static String reEncryptWithRedisKey(String pwd) {
        // Null and "" are returned unchanged without touching the cipher; otherwise the char[]
        // overload does the work, so a cipher failure reaches the caller as its RuntimeException.
        if (null != pwd && (!pwd.isEmpty())) {
            return new String(reEncryptWithRedisKey(pwd.toCharArray()));
        } else {
            return pwd;
        }
    }

    /**
     * 将公共密钥加密的密文转换为redis密钥加密的密文，针对char[]类型的输入
     * 
     * @param input 待转换的字符数组
     * @return 转换后的字符数组，输入为空时返回原数组
     */
    public static char[] reEncryptWithRedisKey(char[] input) {

        if (null == input || input.length < 1) {
            return input;
        }

        // Declared outside the try so the finally block can wipe the plaintext whether encryption
        // succeeds or throws; it stays null if decrypt fails, and clearSensitivityMem ignores
        // null.
        char[] plan = null;
        try {
            CipherManager cipher = CipherManager.getInstance();

            plan = cipher.decrypt(input, KeyType.SHARE, COMMON_SHARE);

            // Only the intermediate plaintext is wiped; neither the input ciphertext nor the
            // returned ciphertext is cleared.
            return cipher.encrypt(plan, KeyType.SHARE, REDIS_SHARE);
        } catch (CipherException e) {

            // The checked exception is wrapped as unchecked, so this method never returns null for
            // a failure.
            throw new RuntimeException("reEncryptWithRedisKey got exception", e);
        } finally {
            SYSCipherUtils.clearSensitivityMem(plan);
        }
    }

    /**
     * 使用redis密钥解密
     * 
     * @param input 待解密的字符数组
     * @return 解密后的字符数组，输入为空时返回原数组
     */
    public static char[] decryptByRedisKey(char[] input) {
        if (null == input || input.length < 1) {
            return input;
        }

        try {

            CipherManager cipher = CipherManager.getInstance();

            // The plaintext goes to the caller unwiped; the caller owns clearing it with
            // clearSensitivityMem.
            return cipher.decrypt(input, KeyType.SHARE, REDIS_SHARE);
        } catch (CipherException e) {

            throw new RuntimeException("reEncryptWithRedisKey got exception", e);
        }
    }

    /**
     * 使用公共密钥加密，加密后清除输入中的内容
     *
     * @param input 待加密的字符数组
     * @return 加密后的串，失败返回null
     */
    public static String encryptByCommonKey(char[] input) {
        char[] tmpPwd = null;
        try {
            CipherManager cipher = CipherManager.getInstance();

            // The caller's input array is zeroed in the finally block on success and on failure,
            // so it cannot be reused afterwards.
            tmpPwd = cipher.encrypt(input, KeyType.SHARE, COMMON_SHARE);
            return new String(tmpPwd);
        } catch (CipherException e) {

            // A cipher failure yields null rather than an exception.
            return null;
        } finally {
            clearSensitivityMem(input);
        }
    }

    /**
     * Works like encryptByCommonKey but with a caller-chosen alias; final only fixes the
     * reference, and the array contents are still zeroed in finally.
     */
    public static String encryptByKeyAlias(final char[] input, String keyAliasName) {
        char[] tmpPwd = null;
        try {
            CipherManager cipher = CipherManager.getInstance();
            tmpPwd = cipher.encrypt(input, KeyType.SHARE, keyAliasName);
            return new String(tmpPwd);
        } catch (CipherException e) {
            return null;
        } finally {
            clearSensitivityMem(input);
        }
    }

    /**
     * 使用公共密钥解密
     *
     * 调用者需要在结果使用完毕后调用clearSensitivityMem清除结果。
     *
     * @param input 待解密的字符数组
     * @return 解密后的字符数组，失败返回null
     */
    public static char[] decryptByCommonKey(char[] input) {
        try {
            CipherManager cipher = CipherManager.getInstance();

            // Unlike decryptByRedisKey, there is no empty-input check, so the input goes straight
            // to the cipher; a failure returns null.
            return cipher.decrypt(input, KeyType.SHARE, COMMON_SHARE);
        } catch (CipherException e) {
            return null;
        }
    }

    /**
     * Decrypts with the common key, copies the plaintext into bytes, then wipes the char
     * plaintext; the returned bytes still hold plaintext and can be cleared with the byte[]
     * overload. A failure gives an empty array, not null.
     */
    public static byte[] decryptByCommonKey2Bytes(char[] input) {
        char[] tmpPwd = null;

        try {
            CipherManager cipher = CipherManager.getInstance();
            tmpPwd = cipher.decrypt(input, KeyType.SHARE, COMMON_SHARE);
            return getBytesFromChars(tmpPwd);
        } catch (CipherException e) {
            return new byte[0];
        } finally {
            clearSensitivityMem(tmpPwd);
        }
    }

    /**
     * 清除临时缓存中的敏感信息
     *
     * @param input 待清除的字符数组
     */
    public static void clearSensitivityMem(char[] input) {
        if (null == input || input.length <= 0) {
            return;
        }

        // Each char is overwritten in place, so every other reference to the same array sees the
        // zeros.
        for (int i = 0; i < input.length; i++) {
            input[i] = '\0';
        }
    }

    /**
     * 清除临时缓存中的敏感信息
     *
     * @param input 待清除的字节数组
     */
    public static void clearSensitivityMem(byte[] input) {
        if (null == input || input.length <= 0) {
            return;
        }

        for (int i = 0; i < input.length; i++) {
            input[i] = 0;
        }
    }

    // 仅转换ASCII字符，其余字符对应位置保留为0
    private static byte[] getBytesFromChars(char[] input) {
        if (null == input || input.length <= 0) {
            return new byte[0];
        }

        // The result has one byte per char. For example, chars 'a' and 'é' give {0x61, 0}, because
        // 'é' (0xE9) is above 0x7f and its slot keeps Java's default 0.
        byte[] bContent = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            if (input[i] <= 0x7f) {
                bContent[i] = (byte) input[i];
            }
        }

        return bContent;
    }
}
