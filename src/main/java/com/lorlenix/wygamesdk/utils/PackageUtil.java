/*
 * Checks whether a package is installed by asking PackageManager for its info: a null context or
 * an empty name gives false, and so does NameNotFoundException.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 应用包工具
 */
public class PackageUtil {

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
