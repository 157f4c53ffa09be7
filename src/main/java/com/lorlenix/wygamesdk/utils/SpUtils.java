/*
 * Stores and reads string, long and boolean values in one private SharedPreferences file. The
 * singleton holds no state: every call reopens the file through ResUtils.getContext(), so
 * ResUtils.init must run first. Writes use apply, which updates the in-memory values at once and
 * saves to disk in the background.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class SpUtils {

    private static final String SP_NAME = "wy_game_sdk";
    private static volatile SpUtils sInstance;

    private SpUtils() {
    }

    public static SpUtils getInstance() {
        if (sInstance == null) {
            synchronized (SpUtils.class) {
                if (sInstance == null) {
                    sInstance = new SpUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 每次按当前的应用 Context 取, 不缓存
     */
    private SharedPreferences sp() {
        return ResUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    /**
     * 没有保存过时为 0
     */
    public Long getLong(String key) {
        // The primitive result is boxed, so this never returns null; a key saved earlier with
        // another type makes getLong throw ClassCastException.
        return sp().getLong(key, 0L);
    }
}
