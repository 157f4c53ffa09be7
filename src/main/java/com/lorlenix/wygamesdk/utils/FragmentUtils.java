/*
 * Switches SDK pages inside a container and records each switch in the back stack, so popBackStack
 * undoes it.
 */
package com.lorlenix.wygamesdk.utils;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * 页面切换: 都记入回退栈, 页面用 popBackStack 返回上一页
 */
public class FragmentUtils {

    /**
     * 叠加在当前页面之上, 当前页面留在下面
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // commitAllowingStateLoss allows committing after the activity state was saved, but the
        // change can then be lost if the activity is restored.
        fragmentManager.beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * 替换当前页面
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
