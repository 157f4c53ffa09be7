// Stand-in for AgentWeb (Justson/AgentWeb, com.just.agentweb), not served: only what this project calls.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * AgentWeb 放在 WebView 上的 WebViewClient：先交给使用者的 WebViewClient，
 * 再处理其他应用的 Scheme，主页面出错时显示错误页
 */
public class DefaultWebClient extends WebViewClient {

    /**
     * 打开其他应用的方式
     */
    public enum OpenOtherPageWays {
        /**
         * Only ASK is defined in this stub, while the library also has DERECT and DISALLOW, so any
         * other value here is null and the check below lets the WebView load the URL.
         */
        ASK
    }

    private final Activity activity;
    private final WebViewClient delegate;
    private final OpenOtherPageWays openOtherPageWays;
    private final boolean interceptUnknownUrl;
    private final View errorView;

    DefaultWebClient(Activity activity, WebViewClient delegate, OpenOtherPageWays openOtherPageWays,
                     boolean interceptUnknownUrl, View errorView) {
        this.activity = activity;
        this.delegate = delegate;
        this.openOtherPageWays = openOtherPageWays;
        this.interceptUnknownUrl = interceptUnknownUrl;
        this.errorView = errorView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (delegate.shouldOverrideUrlLoading(view, request)) {
            return true;
        }
        String url = request.getUrl().toString();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            //没有应用能打开该 Scheme：拦截时不加载
            return interceptUnknownUrl;
        }
        if (openOtherPageWays != OpenOtherPageWays.ASK) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("是否前往其他应用？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    /**
     * Only URL loading, page start and errors reach the caller's WebViewClient in this stub; the
     * library also forwards the rest, such as onPageFinished.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        errorView.setVisibility(View.GONE);
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        delegate.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
