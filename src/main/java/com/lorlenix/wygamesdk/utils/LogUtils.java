/*
 * Thin wrappers over android.util.Log that write under one shared tag, optionally followed by "-"
 * and a given tag or by "-event"; String.valueOf turns a null message into the text "null".
 */
package com.lorlenix.wygamesdk.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    private static final String TAG = "WyGameSdk";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void infoWithTag(String tag, String msg) {
        Log.i(TAG + "-" + tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * 埋点事件日志
     */
    public static void logEvent(String msg) {
        Log.i(TAG + "-event", String.valueOf(msg));
    }
}
