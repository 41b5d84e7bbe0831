/*
 * Wraps AES encryption and decryption with a string key, in a Base64 text pair (encrypt and
 * decrypt) and a raw-byte pair (encrypt2Bytes and decryptFromBytes). Each method builds a
 * SecretKeySpec from the key's default-charset bytes, so the key must encode to 16, 24 or 32
 * bytes. Any other length makes cipher.init throw, and the caught exception ends in the method's
 * empty result. Empty or null input also returns that empty result at once.
 */
package com.jalsavex.utils;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于AES加密
 *
 */
public class AESUtils {
    private static final String TAG = AESUtils.class.getSimpleName();
    /**
     * 加密算法 AES
     */
    private static final String SECRET_KEY_ALGORITHM = "AES";

    /**
     * 加密/解密算法 / 工作模式 / 填充方式
     * Cipher.getInstance(CIPHER_ALGORITHM)中设置为 AES 时
     * 则采用 ECB 模式和 PKCS5Padding 填充方式
     */
    private static final String CIPHER_ALGORITHM = "AES";

    /**
     * 加密
     *
     * @param encryptKey 加密的key,16位长
     * @param content    加密的内容
     */
    public static String encrypt(String encryptKey, String content) {
        // Empty content or key yields an empty string rather than null, unlike encrypt2Bytes.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(encryptKey)) {
            return "";
        }
        SecretKeySpec keySpec = new SecretKeySpec(encryptKey.getBytes(), SECRET_KEY_ALGORITHM);
        try {
            // 创建密码器
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 初始化密码器
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            // Padding rounds the output up to whole 16-byte blocks, and a full block gains an
            // extra one: 3 bytes of content give 16 cipher bytes and 24 Base64 characters, while
            // 16 bytes give 32. DEFAULT flags also insert line breaks, which the DEFAULT decoding
            // in decrypt accepts.
            return Base64.encodeToString(cipher.doFinal(content.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as encrypt but returns the raw cipher bytes without Base64, and null instead of an
     * empty string on empty input or failure.
     */
    public static byte[] encrypt2Bytes(String encryptKey, String content) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(encryptKey)) {
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(encryptKey.getBytes(), SECRET_KEY_ALGORITHM);
        try {
            // 创建密码器
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 初始化密码器
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            return cipher.doFinal(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密
     *
     * @param decryptKey 解密的key,16位长
     * @param content    解密的内容
     */
    public static String decrypt(String decryptKey, String content) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(decryptKey)) {
            return "";
        }
        SecretKeySpec keySpec = new SecretKeySpec(decryptKey.getBytes(), SECRET_KEY_ALGORITHM);
        // Content must be the Base64 text of ciphertext made with the same key bytes. A wrong key
        // or damaged text that fails the padding check ends in the empty result.
        try {
            // 创建密码器
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 初始化密码器
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // 解密
            return new String(cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Counterpart of encrypt2Bytes. It takes raw cipher bytes and returns the plaintext decoded in
     * the default charset, or an empty string on failure.
     */
    public static String decryptFromBytes(String decryptKey, byte[] bytes) {
        if (bytes == null || TextUtils.isEmpty(decryptKey)) {
            return "";
        }
        SecretKeySpec keySpec = new SecretKeySpec(decryptKey.getBytes(), SECRET_KEY_ALGORITHM);
        try {
            // 创建密码器
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 初始化密码器
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // 解密
            return new String(cipher.doFinal(bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
