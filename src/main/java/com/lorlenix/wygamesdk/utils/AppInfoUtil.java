/*
 * Static helpers for device and app information: immersive full-screen windows, screen size and dp
 * conversion from the current display metrics, the app label, two OAID sources, and stored
 * timestamps through SpUtils.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlenix.wygamesdk.app.WyApplication;
import com.lorlenix.wygamesdk.utils.oaid.OaidHelper;

/**
 * 应用与设备信息工具类
 */
public class AppInfoUtil {

    /**
     * 沉浸式全屏: 隐藏状态栏和导航栏
     */
    public static void applyWindow(Window window) {
        if (window == null) {
            return;
        }
        // FLAG_FULLSCREEN hides the status bar at window level. The system UI flags also hide
        // navigation, and IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and then hide
        // again.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Read on every call, so sizes follow the current configuration, for example after rotation.
     */
    private static DisplayMetrics metrics() {
        return ResUtils.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * 应用名称 (宿主应用的 label)
     */
    public static String getAppName() {
        Context context = ResUtils.getContext();
        // loadLabel returns the label from the manifest, or the package name when there is none.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * OAID (OaidFetcher 交给 WyApplication 保存的值)
     */
    public static String getOaid() {
        return WyApplication.getOaid();
    }

    /**
     * 第二来源的 OAID (OaidHelper)
     */
    public static String getOaid2() {
        return OaidHelper.getOaid();
    }

    /**
     * 记录切到前台 / 离开的时间 (毫秒), 空值不覆盖
     */
    public static void saveSwitchTime(String resumeTime, String leaveTime) {
        if (!TextUtils.isEmpty(resumeTime)) {
            // Keys under which the times are stored; an empty value keeps the one saved earlier.
            SpUtils.getInstance().put("wy_resume_time", resumeTime);
        }
        if (!TextUtils.isEmpty(leaveTime)) {
            SpUtils.getInstance().put("wy_leave_time", leaveTime);
        }
    }

    /**
     * 记录进入 / 退出游戏的时间 (毫秒), 空值不覆盖
     */
    public static void saveRecord(String enterTime, String exitTime) {
        if (!TextUtils.isEmpty(enterTime)) {
            SpUtils.getInstance().put("wy_enter_time", enterTime);
        }
        if (!TextUtils.isEmpty(exitTime)) {
            SpUtils.getInstance().put("wy_exit_time", exitTime);
        }
    }

    /**
     * 登录后的事件上报, 记入事件日志
     */
    public static void trackEvent(String event, String arg1, String arg2, String arg3, String arg4) {
        // A null argument appears as the text "null" in the logged line.
        LogUtils.logEvent(event + ": " + arg1 + ", " + arg2 + ", " + arg3 + ", " + arg4);
    }
}
