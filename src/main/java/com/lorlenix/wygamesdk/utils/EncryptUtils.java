/*
 * Turns a password into its MD5 digest as lowercase hex, the form used for sending and storing.
 */
package com.lorlenix.wygamesdk.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密: MD5 (小写十六进制), 发送和本地保存的都是加密后的值
 */
public class EncryptUtils {

    /**
     * 空密码仍为 ""
     */
    public static String encrypt(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            // Text is hashed as UTF-8 bytes. MD5 gives 16 bytes, so the result is always 32
            // characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps the byte unsigned: byte -1 becomes 255 and prints as
                // "ff", and 10 prints as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
