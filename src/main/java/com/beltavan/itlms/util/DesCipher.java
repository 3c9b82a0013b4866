/*
 * Encrypts and decrypts UTF-8 strings with DES and carries the ciphertext as single-line Base64.
 * getKey builds the Key that encrypt and decrypt both take, and the same key must be used in both
 * directions.
 */
package com.beltavan.itlms.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（DES/ECB/PKCS5Padding，UTF-8，密文为不换行的 Base64）
 */
public class DesCipher {

    private static final String ALGORITHM = "DES";

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * 由密钥字节生成 DES 密钥，只取前 8 个字节
     */
    public static Key getKey(byte[] keyBytes) throws Exception {
        // DESKeySpec reads the first 8 bytes and throws InvalidKeyException if fewer than 8 are
        // given.
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
        return factory.generateSecret(spec);
    }

    /**
     * 加密，返回 Base64 文本
     */
    public static String encrypt(String text, Key key) throws Exception {
        // A new Cipher is created per call, so these static methods share no cipher state.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding rounds the output up to the next 8-byte block: a 5-byte text becomes 8
        // bytes, and an 8-byte text becomes 16.
        byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 解密 Base64 文本
     */
    public static String decrypt(String text, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Throws if the text is not valid Base64, or if the key or padding does not match what was
        // used to encrypt.
        byte[] bytes = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(bytes, "UTF-8");
    }
}
