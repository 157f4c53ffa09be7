// Stand-in for AgentWeb (Justson/AgentWeb, com.just.agentweb), not served: only what this project calls.
package com.just.agentweb;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

/**
 * 把 IWebLayout 的 WebView 放进给定的父布局（上面是进度条，错误页叠在 WebView 上），
 * 设置 WebChromeClient / WebViewClient，加载 URL，注入 JS 对象
 */
public class AgentWeb {

    /**
     * JS 对象的安全检查方式
     */
    public enum SecurityType {
        /**
         * Only STRICT_CHECK is defined in this stub, while the AgentWeb library's SecurityType
         * also has DEFAULT_CHECK.
         */
        STRICT_CHECK
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface JsInterfaceHolder {
        JsInterfaceHolder addJavaObject(String name, Object object);
    }

    private final WebView mWebView;
    private final SecurityType mSecurityType;

    private AgentWeb(WebView webView, SecurityType securityType) {
        mWebView = webView;
        mSecurityType = securityType;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView getWebView() {
                return mWebView;
            }
        };
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object object) {
                //严格检查：对象必须有 @JavascriptInterface 方法
                if (mSecurityType == SecurityType.STRICT_CHECK && !hasJsMethod(object)) {
                    throw new IllegalArgumentException(name + " has no @JavascriptInterface method");
                }
                mWebView.addJavascriptInterface(object, name);
                return this;
            }
        };
    }

    private static boolean hasJsMethod(Object object) {
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                return true;
            }
        }
        return false;
    }

    public static class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private boolean mIndicator;
        private WebChromeClient mWebChromeClient = new WebChromeClient();
        private WebViewClient mWebViewClient = new WebViewClient();
        private int mErrorLayout;
        private int mErrorClickId;
        private SecurityType mSecurityType;
        private IWebLayout mWebLayout;
        private DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays;
        private boolean mInterceptUnknownUrl;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            mIndicator = true;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            mWebChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
            return this;
        }

        /**
         * @param clickId 错误页里点击重新加载的 id，-1 为整个错误页
         */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickId) {
            mErrorLayout = layoutRes;
            mErrorClickId = clickId;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            mSecurityType = securityType;
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            mWebLayout = webLayout;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            mOpenOtherPageWays = openOtherPageWays;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            mInterceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(mActivity);
            // This stub requires setWebLayout: with no IWebLayout set, this line throws a
            // NullPointerException, while the library creates a default WebView by itself.
            final WebView webView = mWebLayout.getWebView();
            frame.addView(mWebLayout.getLayout(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // This stub requires setMainFrameErrorView: with the layout left at 0, inflate is
            // asked for resource 0 and throws, while the library falls back to its own built-in
            // error page.
            View errorView = LayoutInflater.from(mActivity).inflate(mErrorLayout, frame, false);
            errorView.setVisibility(View.GONE);
            View retry = mErrorClickId == -1 ? errorView : errorView.findViewById(mErrorClickId);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
            frame.addView(errorView);

            if (mIndicator) {
                final ProgressBar bar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
                int height = (int) (3 * mActivity.getResources().getDisplayMetrics().density);
                frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
                final WebChromeClient chromeClient = mWebChromeClient;
                // With the indicator on, this stub passes only progress and title on to the
                // caller's WebChromeClient; callbacks such as JS dialogs or onShowFileChooser
                // never reach it, while the library forwards them.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        bar.setProgress(newProgress);
                        bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                        chromeClient.onProgressChanged(view, newProgress);
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        chromeClient.onReceivedTitle(view, title);
                    }
                });
            } else {
                webView.setWebChromeClient(mWebChromeClient);
            }
            webView.setWebViewClient(new DefaultWebClient(mActivity, mWebViewClient, mOpenOtherPageWays,
                    mInterceptUnknownUrl, errorView));
            mParent.addView(frame, mLayoutParams);
            return new PreAgentWeb(new AgentWeb(webView, mSecurityType));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        /**
         * 默认设置：开启 JS 与 DOM storage
         */
        public PreAgentWeb ready() {
            WebSettings settings = mAgentWeb.mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            return this;
        }

        public AgentWeb go(String url) {
            // In this stub go does not run ready, so skipping ready leaves JavaScript and DOM
            // storage off; the library's go runs ready first if it has not been called.
            mAgentWeb.mWebView.loadUrl(url);
            return mAgentWeb;
        }
    }
}
