/*
 * Shows short or long toasts with the application context from ResUtils, posting to the main
 * looper when called from another thread. An empty message or a missing context only logs the
 * text, so no toast can appear before ResUtils.init.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 吐司工具类, 任意线程调用都在主线程显示
 */
public class ToastUtils {

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        final Context context = ResUtils.getContext();
        if (TextUtils.isEmpty(msg) || context == null) {
            LogUtils.log("toast: " + msg);
            return;
        }
        // Comparing loopers identifies the main thread; a thread without a looper gets null here
        // and takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
