// Stand-in for the init manager's JS object (com.ixnetia.initmanager, not in this repo), not served.
package com.ixnetia.initmanager;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

/**
 * H5 页面调用的 JS 对象：goLogin / goPay 在 UI 线程交给回调
 */
public class AndroidInterfaceWeb {

    public interface WebJsInterfaceCallback {
        void goLogin(String json);

        void goPay(String json);
    }

    private final Activity mActivity;
    private final WebJsInterfaceCallback mCallback;

    public AndroidInterfaceWeb(AgentWeb agentWeb, Activity activity, WebJsInterfaceCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    @JavascriptInterface
    public void goLogin(final String json) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.goLogin(json);
            }
        });
    }

    @JavascriptInterface
    public void goPay(final String json) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.goPay(json);
            }
        });
    }
}
