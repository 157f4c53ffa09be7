/*
 * Shows web-page popups as full-screen overlay views inside the content layer of the top Activity
 * or, when one is open, of the sidebar dialog's window. add() picks that container and clears
 * older popups when asked to or when the container changed. It then inflates the popup, hands it
 * to the shared setUpPopup for shade, size, close button and WebView settings, loads the page and
 * records the view. mPopups and mContainer are the shared state: every recorded popup lives in
 * mContainer, and removePopup and removeViews keep the two in step while destroying each WebView.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页弹窗: 加在当前 Activity (侧边栏打开时为侧边栏窗口) 的内容层上, 可同时有多个。
 * 宽高为 px (0 = 铺满); shadeClose: 点击遮罩关闭; isAlpha: 透明 (无遮罩色, 网页背景透明);
 * noCloseBtn: 没有关闭按钮; closeAnother: 互斥, 先关闭已有的弹窗。
 */
public class PopupFrameView {
    /**
     * Lazily created singleton; remove(true) clears it, so the next get() builds a fresh instance
     * with empty state.
     */
    private static volatile PopupFrameView mInstance;
    /**
     * Popups currently shown, in the order they were added; all of them sit in mContainer.
     */
    private final List<View> mPopups = new ArrayList<>();
    /**
     * Container that holds every popup in mPopups; it is null after removeViews, so the next add
     * treats any container as new.
     */
    private FrameLayout mContainer;

    public static PopupFrameView get() {
        if (mInstance == null) {
            synchronized (PopupFrameView.class) {
                if (mInstance == null) {
                    mInstance = new PopupFrameView();
                }
            }
        }
        return mInstance;
    }

    public PopupFrameView add(int width, int height, String url, boolean shadeClose, boolean isAlpha,
                              boolean noCloseBtn, String hType, boolean closeAnother) {
        Activity activity = FloatingView.getTopActivity();
        if (activity == null) {
            LogUtils.error("popup: no activity");
            return this;
        }
        //侧边栏打开时放在侧边栏窗口上, 否则放在 Activity 上
        Dialog sidebar = FloatingMagnetView.getSidebarDialog();
        Window window = sidebar != null ? sidebar.getWindow() : activity.getWindow();
        FrameLayout container = window.getDecorView().findViewById(android.R.id.content);
        // All popups are cleared when the container changed, because mContainer can point at only
        // one container. This must run before mContainer is reassigned, since removeViews detaches
        // views from the old container and then sets it to null.
        if (closeAnother || container != mContainer) {
            removeViews();
        }
        mContainer = container;
        // Inflated with attachToRoot false so the popup can be added below with explicit
        // full-screen LayoutParams.
        final View popup = LayoutInflater.from(activity).inflate(ResUtils.getResId("wy_popup_frame", "layout"), container, false);
        WebView webView = setUpPopup(popup, "wy_popup_content_rl", "wy_popup_close_iv", "wy_popup_wv",
                width, height, shadeClose, isAlpha, noCloseBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this popup view, so each close button or shade
                        // removes only its own popup.
                        removePopup(popup);
                    }
                });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                //弹窗页面的弹窗指令 (如 action=close) 交给 WyGameHandler
                if (link.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_popup_web_view", "string")))) {
                    WyGameHandler.openPopupUrl(link);
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
        container.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPopups.add(popup);
        // Returns this so calls can be chained on the singleton.
        return this;
    }

    /**
     * 弹窗视图的共同设置 (也用于 PopupDialogFrame): 遮罩总是拦截点击, shadeClose 时点击遮罩关闭;
     * 内容区宽高 (0 = 铺满); 关闭按钮; WebView 开启 JS. 返回 WebView, 由调用方设置链接处理并加载
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView setUpPopup(View root, String contentId, String closeId, String webViewId, int width, int height,
                                     final boolean shadeClose, boolean isAlpha, boolean noCloseBtn,
                                     final View.OnClickListener closeListener) {
        // 0x99000000 is black at alpha 0x99 (153 of 255, about 60%), drawn as the shade behind the
        // content.
        root.setBackgroundColor(isAlpha ? Color.TRANSPARENT : 0x99000000);
        // The listener is set even when shadeClose is false, so touches on the shade are always
        // consumed and never reach views under the popup.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shadeClose) {
                    closeListener.onClick(v);
                }
            }
        });
        View content = root.findViewById(ResUtils.getResId(contentId, "id"));
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // A size of 0 or less means full size: width 600 and height 0 give a box 600 px wide and
        // as tall as the popup.
        lp.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
        content.setLayoutParams(lp);
        // Clickable content consumes its own taps, so tapping inside the page never reaches the
        // root's shade listener and never closes the popup.
        content.setClickable(true);

        View closeView = root.findViewById(ResUtils.getResId(closeId, "id"));
        closeView.setVisibility(noCloseBtn ? View.GONE : View.VISIBLE);
        closeView.setOnClickListener(closeListener);

        WebView webView = root.findViewById(ResUtils.getResId(webViewId, "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (isAlpha) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        return webView;
    }

    /**
     * 关闭所有弹窗; emptyModule 为 true 时同时丢弃实例
     */
    public void remove(boolean emptyModule) {
        // Views are removed before the instance is dropped, so a discarded instance holds no
        // attached popups.
        removeViews();
        if (emptyModule) {
            mInstance = null;
        }
    }

    private void removePopup(View popup) {
        if (mContainer != null) {
            mContainer.removeView(popup);
        }
        // The WebView is destroyed after being detached, and the view is then dropped from the
        // list.
        destroyWebView(popup);
        mPopups.remove(popup);
    }

    private void removeViews() {
        // Iterates over a copy because removePopup removes from mPopups, which would otherwise
        // throw ConcurrentModificationException.
        for (View popup : new ArrayList<>(mPopups)) {
            removePopup(popup);
        }
        mContainer = null;
    }

    private static void destroyWebView(View popup) {
        // Looks up the WebView id from this class's own layout; a popup without that id is left as
        // is.
        WebView webView = popup.findViewById(ResUtils.getResId("wy_popup_wv", "id"));
        if (webView != null) {
            webView.destroy();
        }
    }
}
