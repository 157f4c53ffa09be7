/*
 * Turns request JSON into UTF-8 bytes and Base64 text, reads OkHttp response bodies into strings,
 * and decodes Base64 parameters. None of these throws on bad data: readBody returns "" and decode
 * returns its input.
 */
package com.lorlenix.wygamesdk.utils;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

/**
 * 请求体编码与响应读取
 */
public class ResponseUtil {

    /**
     * 请求 JSON 的 UTF-8 字节, 作为请求体
     */
    public static byte[] encodeToBytes(String json) {
        return (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 请求体字节的 Base64 (不换行), 随请求体一起发送
     */
    public static String encodeToString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 读取响应内容, 读取失败时为 ""
     */
    public static String readBody(ResponseBody body) {
        try {
            return body.string();
        } catch (IOException e) {
            LogUtils.error("readBody error: " + e.getMessage());
            return "";
        }
    }

    /**
     * 解码 Base64 编码的参数(如微信 appId), 不是 Base64 时原样返回
     */
    public static String decode(String data) {
        try {
            // The decoded text is trimmed; input that is not valid Base64 makes Base64.decode
            // throw IllegalArgumentException, and the original input is returned untrimmed.
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return data;
        }
    }
}
