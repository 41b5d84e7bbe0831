/*
 * Hashes a string's default-charset bytes with MD5 into 32 hex digits, lowercase unless isUpper is
 * set. Returns null if hashing fails, including on null content.
 */
package com.jalsavex.utils;

import java.security.MessageDigest;

/**
 * 用于MD5加密
 * 静态工具类
 *
 */
public class MD5Utils {
    private static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    //参数isUpper指定大小写
    public static String en(String content, boolean isUpper) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(content.getBytes());
            byte b[] = md.digest();

            int j = b.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = b[i];
                // Masking after the shift removes sign extension: byte 0xAB is -85 as a Java byte,
                // yet it still gives the digits a and b.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            String rs = new String(str);
            return isUpper ? rs.toUpperCase() : rs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
