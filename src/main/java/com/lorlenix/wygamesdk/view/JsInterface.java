/*
 * Gives page script two calls, one that closes the user-centre sidebar and one that also switches
 * account. JavaScript calls arrive on a WebView background thread, so each method posts its work
 * to the activity's UI thread.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.common.WyGame;

/**
 * 用户中心 (悬浮球侧边栏) 页面的 JS 对象 "WyGameSdk"
 */
public class JsInterface {
    private final Activity mActivity;

    public JsInterface(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 关闭用户中心
     */
    @JavascriptInterface
    public void wyCloseCenter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingMagnetView.removeFloatBallSidebar();
            }
        });
    }

    /**
     * 切换账号: 关闭用户中心后切换
     */
    @JavascriptInterface
    public void wySwitchAccount() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sidebar is removed before switchAccount runs, so the account change starts
                // with the sidebar already gone.
                FloatingMagnetView.removeFloatBallSidebar();
                WyGame.switchAccount();
            }
        });
    }
}
