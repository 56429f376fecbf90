/*
 * Stand-in for the vendor platform's cipher manager, which cannot be had. AES-256/GCM with the JDK's
 * JCE: the key is the SHA-256 of the file named by the environment variable CIPHER_KEY_FILE, the
 * key alias is bound in as associated data, and the ciphertext is Base64(iv || sealed bytes).
 * encrypt and decrypt return new arrays.
 */
package com.huawei.bsp.encrypt.cbb;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherManager {
    private static final CipherManager INSTANCE = new CipherManager();

    private static final int IV_LENGTH = 12;

    private final SecureRandom random = new SecureRandom();

    private CipherManager() {
    }

    public static CipherManager getInstance() {
        return INSTANCE;
    }

    public char[] encrypt(char[] input, KeyType type, String alias) throws CipherException {
        byte[] plain = toBytes(input);
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv, alias).doFinal(plain);
            byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
            return Base64.getEncoder().encodeToString(out).toCharArray();
        } catch (GeneralSecurityException e) {
            throw new CipherException("encrypt failed", e);
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    public char[] decrypt(char[] input, KeyType type, String alias) throws CipherException {
        try {
            byte[] data = Base64.getDecoder().decode(new String(input));
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH), alias)
                .doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
            char[] out = Arrays.copyOf(chars.array(), chars.limit());
            Arrays.fill(chars.array(), '\0');
            Arrays.fill(plain, (byte) 0);
            return out;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CipherException("decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv, String alias) throws CipherException,
        GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key(), "AES"), new GCMParameterSpec(128, iv));
        cipher.updateAAD(String.valueOf(alias).getBytes(StandardCharsets.UTF_8));
        return cipher;
    }

    private static byte[] key() throws CipherException {
        String keyFile = System.getenv("CIPHER_KEY_FILE");
        try {
            return MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(Paths.get(keyFile)));
        } catch (Exception e) {
            throw new CipherException("cannot read the key file named by CIPHER_KEY_FILE", e);
        }
    }

    private static byte[] toBytes(char[] input) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(input));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }
}
