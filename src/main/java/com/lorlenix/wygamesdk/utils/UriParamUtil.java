package com.lorlenix.wygamesdk.utils;

import android.net.Uri;

/**
 * 链接参数工具类
 */
public class UriParamUtil {

    /**
     * 取链接参数, 没有该参数时为 ""(不为 null)
     */
    public static String getQueryParam(Uri uri, String name) {
        String value = null;
        try {
            // Opaque URIs throw here; they and absent names both end as "" below.
            value = uri.getQueryParameter(name);
        } catch (UnsupportedOperationException e) {
            // 非层级 Uri (如 mailto:) 没有参数
        }
        return value == null ? "" : value;
    }
}
