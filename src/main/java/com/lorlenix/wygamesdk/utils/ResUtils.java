/*
 * Holds the application Context set by init and uses it to look up resources by name at run time,
 * check user input against regular expressions, rate-limit clicks and launch view or dial intents.
 * Every context-based method reads the static sContext, so init must run before any of them.
 * startView reports a missing handler through ToastUtils, with a message string found by getResId.
 */
package com.lorlenix.wygamesdk.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.config.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 资源工具类: 按名称查找资源(SDK 资源随宿主打包, R 不可直接使用), 以及常用的校验和跳转方法
 */
public class ResUtils {

    /**
     * SDK 版本号
     */
    public static String sdkVersion = SdkConfig.sdkVersion;

    /**
     * 两次点击的最小间隔(毫秒)
     */
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts one delay below zero, so even a first click at elapsedRealtime 0 gives a difference
     * of 500, which is not under the limit.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context when there is one, so a passed Activity is not held by
        // this static field.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 按名称和类型取资源 id, 找不到时为 0
     */
    public static int getResId(String name, String type) {
        // Searches under the host app's package name, because the SDK's resources are merged into
        // it; an unknown name returns 0, which makes the getters below throw
        // Resources.NotFoundException.
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static String getString(int resId) {
        return sContext.getResources().getString(resId);
    }

    public static int getInteger(int resId) {
        return sContext.getResources().getInteger(resId);
    }

    public static float getDimension(int resId) {
        return sContext.getResources().getDimension(resId);
    }

    /**
     * 服务器下发的颜色值, 如 "#FF6600" 或 "FF6600"; 格式不对时用黑色
     */
    public static int parseColor(String color) {
        // Adds a missing "#", e.g. " FF6600 " is trimmed to "FF6600" and becomes "#FF6600"; a
        // malformed value such as "#GG0000" makes Color.parseColor throw, and black is returned.
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            LogUtils.error("parseColor error: " + color);
            return Color.BLACK;
        }
    }

    /**
     * 防止连续点击: 距上次点击不足 MIN_CLICK_DELAY_TIME 时返回 true
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long diff = now - lastClickTime;
        // lastClickTime is updated on every call, including calls judged too fast, so tapping
        // every 300 ms keeps being rejected: each diff is 300.
        lastClickTime = now;
        return diff > 0 && diff < MIN_CLICK_DELAY_TIME;
    }

    /**
     * 应用是否在前台
     */
    public static boolean isAppForeground() {
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process whose name equals the package name is checked, and the first match
            // decides; other processes of the app, with a ":" suffix, are ignored.
            if (info.processName.equals(sContext.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * s 是否只由 ch 重复组成, 如 consistsOf("0000", "0") 为 true
     */
    public static boolean consistsOf(String s, String ch) {
        // Removing every occurrence of ch must leave nothing: "abab" with "ab" is true, "aba" is
        // false, and an empty s or ch is false.
        return !TextUtils.isEmpty(s) && !TextUtils.isEmpty(ch) && s.replace(ch, "").isEmpty();
    }

    /**
     * 是否为数字(整数或小数), 如金额 "6" "6.00"
     */
    public static boolean isNumber(String s) {
        // Needs digits before the dot and, if a dot is present, digits after it: "12.5" passes,
        // while "6.", ".5" and "-6" fail.
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }

    /**
     * 手机号格式(中国大陆 11 位)
     */
    public static boolean isPhoneNumber(String phone) {
        // matches must cover the whole string: 11 digits, the first 1 and the second from 3 to 9;
        // a second digit of 2 or a leading "+86" fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 身份证号格式: 15 位数字, 或 17 位数字加一位数字/X
     */
    public static boolean isIdCardNumber(String idCard) {
        // Only length and characters are checked, with X or x allowed only as the 18th character;
        // the check digit itself is not computed.
        return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /**
     * 账号格式: 4-20 位字母、数字或下划线
     */
    public static boolean isAccountValid(String account) {
        return account != null && account.matches("[A-Za-z0-9_]{4,20}");
    }

    /**
     * 取出地址: 去掉首尾空白, 整体被 URL 编码过的地址先解码
     */
    public static String resolveUrl(String url) {
        if (url == null) {
            return "";
        }
        String value = url.trim();
        if (value.startsWith("http%3A") || value.startsWith("https%3A")) {
            value = urlDecode(value);
        }
        return value;
    }

    public static String urlDecode(String s) {
        try {
            // URLDecoder also turns "+" into a space; a malformed escape such as "%G1" throws
            // IllegalArgumentException, and then the input is returned unchanged.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * 用系统浏览器(或能处理该地址的应用)打开
     */
    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startView(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call and needs
        // no call permission.
        startView(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    private static void startView(Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the application
        // context, not on an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            sContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(getString(getResId("wy_check_client_install", "string")));
        }
    }
}
