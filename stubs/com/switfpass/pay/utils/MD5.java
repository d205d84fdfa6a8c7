package com.switfpass.pay.utils;

import java.security.MessageDigest;

/**
 * 支付SDK的替身(stand-in)：文本UTF-8字节的MD5，小写十六进制。
 */
public class MD5 {
    public static String md5s(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
