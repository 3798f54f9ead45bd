/*
 * Returns the lowercase 32-character hex MD5 digest of the string's bytes in the platform default
 * charset, or null when any exception occurs, including for a null input.
 */
package com.base.balibrary.utils;

import java.security.MessageDigest;

public class Md5Util {
    public static final String md5(String pwd) {
        char[] str = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = pwd.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char[] str2 = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                int i2 = k + 1;
                // Writes the high nibble first, then the low one; the mask undoes sign extension,
                // so byte 0xAB becomes "ab".
                str2[k] = str[(byte0 >>> 4) & 15];
                k = i2 + 1;
                str2[i2] = str[byte0 & 15];
            }
            return new String(str2);
        } catch (Exception e) {
            return null;
        }
    }
}
