/*
 * Parses server JSON with a lenient Gson, first unwrapping a response that is encoded rather than
 * plain JSON, and pretty-prints JSON for display.
 */
package com.lorlenix.wygamesdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * JSON 工具类
 */
public class JsonUtil {

    /**
     * Lenient mode accepts loosely formed JSON, such as unquoted names or single-quoted strings.
     */
    private static final Gson sGson = new GsonBuilder().setLenient().create();

    /**
     * 解析 JSON, 内容为空或不是 JSON 时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Parse errors return null instead of throwing, so callers must check for null.
            return sGson.fromJson(decodeData(json), clazz);
        } catch (JsonParseException e) {
            LogUtils.error("fromJson error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 取出响应的 JSON 文本: 本身是 JSON 时原样返回(去掉首尾空白), 是 JSON 的 Base64 时先解码
     */
    public static String decodeData(String data) {
        String text = data.trim();
        if (isJsonText(text)) {
            return text;
        }
        String decoded = ResponseUtil.decode(text);
        // If the decoded value does not start with { or [, the trimmed original is passed on
        // instead.
        return isJsonText(decoded) ? decoded : text;
    }

    private static boolean isJsonText(String text) {
        // Only the first character is checked, so text that merely starts like JSON still counts
        // as JSON here.
        return text.startsWith("{") || text.startsWith("[");
    }

    /**
     * 格式化 JSON 便于显示
     */
    public static String formatJson(String json) {
        try {
            // Parses first, so input that is not JSON is returned unchanged.
            return new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
        } catch (JsonParseException e) {
            return json;
        }
    }
}
