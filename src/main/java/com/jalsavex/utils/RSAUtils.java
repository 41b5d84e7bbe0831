/*
 * Turns Base64 key text into RSA key objects and does single-block RSA encryption and decryption
 * with PKCS#1 v1.5 padding. A key from loadPublicKeyByStr goes to encrypt, which returns Base64
 * ciphertext. A key from loadPrivateKeyByStr goes to decrypt together with the decoded ciphertext
 * bytes. Every method returns null instead of throwing, so a failed load makes the later encrypt
 * or decrypt return null as well.
 */
package com.jalsavex.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private static final String KEYFACTORY_ALGORITHM = "RSA";

    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * Base64.DEFAULT accepts line breaks when decoding. When encoding, it wraps output at 76
     * characters and adds a trailing newline.
     */
    private static final int BASE_METHOD = Base64.DEFAULT;

    /**
     * Expects the Base64 of a PKCS#8 DER private key without PEM header lines. Bad Base64 or bad
     * key data returns null.
     */
    public static RSAPrivateKey loadPrivateKeyByStr(String privateKeyStr) {
        try {
            byte[] buffer = Base64.decode(privateKeyStr, BASE_METHOD);
            KeyFactory keyFactory = KeyFactory.getInstance(KEYFACTORY_ALGORITHM);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts one RSA block, so data must be exactly the modulus length, for example 256 bytes
     * for a 2048-bit key. A Base64 string from encrypt has to be decoded first. The plaintext
     * bytes become a String in the platform default charset.
     */
    public static String decrypt(RSAPrivateKey privateKey, byte[] data) {
        if (privateKey == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] result = cipher.doFinal(data);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Expects the Base64 of an X.509 SubjectPublicKeyInfo DER key. Bad input returns null.
     */
    public static RSAPublicKey loadPublicKeyByStr(String publicKeyStr) {
        try {
            byte[] buffer = Base64.decode(publicKeyStr, BASE_METHOD);
            KeyFactory keyFactory = KeyFactory.getInstance(KEYFACTORY_ALGORITHM);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * PKCS#1 v1.5 padding limits the input to the modulus length minus 11 bytes, for example 245
     * bytes for a 2048-bit key. Longer data makes doFinal throw, and the method then returns null.
     */
    public static String encrypt(RSAPublicKey publicKey, byte[] data) {
        if (publicKey == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] result = cipher.doFinal(data);
            return Base64.encodeToString(result, BASE_METHOD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
