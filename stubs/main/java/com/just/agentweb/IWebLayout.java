// Stand-in for AgentWeb (Justson/AgentWeb, com.just.agentweb), not served: only what this project calls.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 自定义 WebView 布局：AgentWeb 把 getLayout() 放进父布局，并使用 getWebView()
 */
public interface IWebLayout<T extends WebView, V extends ViewGroup> {

    V getLayout();

    T getWebView();
}
