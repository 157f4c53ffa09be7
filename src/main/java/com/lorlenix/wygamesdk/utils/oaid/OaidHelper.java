package com.lorlenix.wygamesdk.utils.oaid;

import android.content.Context;

import com.lorlenix.wygamesdk.utils.LogUtils;

/**
 * 第三方 OAID (第二来源)
 * 没有可用的提供方: 记录日志, OAID 保持为 "" (是否支持由 OaidFetcher 通过 WyApplication 记录)
 */
public class OaidHelper {

    /**
     * 错误码: 没有第三方 OAID 提供方
     */
    private static final int ERROR_NO_PROVIDER = 1008611;

    /**
     * Nothing in this class assigns it, so getOaid always returns "" and init only writes a log
     * line.
     */
    private static String sOaid = "";

    public static void init(Context context) {
        LogUtils.log("third-party oaid: no provider for " + context.getPackageName() + ", code " + ERROR_NO_PROVIDER);
    }

    public static String getOaid() {
        return sOaid;
    }
}
