/*
 * Shows a single shared dialog fragment that holds a web-based user center beside the floating
 * ball. It loads an H5 page with the login token and an orientation flag appended, and turns
 * special links clicked in that page into native actions: account switching, phone binding, WeChat
 * login, payment or QQ app launch, clipboard copy and opening other apps. Callers take the
 * instance from get(), then call showFloatBallDialog with an activity. The dialog lifecycle then
 * runs onCreate, onCreateView (which builds the views and loads the page) and onActivityCreated.
 * Static flags shared with other classes steer later reloads. onRemove dismisses the fragment,
 * clears the singleton and destroys the WebView.
 */
package com.lorlenix.wygamesdk.ball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.PackageUtil;
import com.lorlenix.wygamesdk.utils.ResponseUtil;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.UriParamUtil;
import com.lorlenix.wygamesdk.utils.WxShareUtil;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.JsInterface;

/**
 * A frameless dialog fragment that also acts as the click listener for its own close, hide, retry
 * and shake-show views.
 */
public class FloatBallSidebarFrameLayout extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Holds the one live instance, created lazily by get() and set back to null by onRemove so the
     * next get() builds a fresh fragment.
     */
    private static volatile FloatBallSidebarFrameLayout mInstance;
    /**
     * Set by showFloatBallDialog and used as the context for the confirmation dialogs and for
     * overridePendingTransition; it stays null until that call.
     */
    public Activity mActivity;
    private WebView webView;
    private RelativeLayout mDrawerLayout;
    private LinearLayout mWxLoginProgressLy, mLyFloatBall, mLyShakeShow;
    private ProgressBar mProgressBar;
    private IWXAPI api;
    /**
     * A one-shot page address: when non-empty, refreshWebView loads it as-is, without token or
     * orientation parameters, then resets it to empty so later refreshes go back to the configured
     * page.
     */
    public static String mqttOpenUrl = "";
    /**
     * Set by onReceivedError only for main-frame failures, then read and reset by onPageFinished,
     * so each load starts without a stale error.
     */
    private boolean isNetError = false;
    /**
     * isShowBindPhone marks a bind-phone flow started from the page, and setVisibility(true)
     * reloads only if isShowBindPhoneSuccess is also true. isBackEnable goes false while a WeChat
     * login request is out, and onConfigurationChanged removes the sidebar only while it is true.
     */
    public static boolean isShowBindPhone = false, isShowBindPhoneSuccess = false, isBackEnable = true;
    private RelativeLayout mFloatBallCloseLy, floatWebViewLy;
    private ImageView mFloatBallCloseIv, mFloatBallDisplayIv, mShakeShowCloseIv, mFloatBallErrorIv;

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance, and the volatile field makes the finished object
     * visible to other threads.
     */
    public static FloatBallSidebarFrameLayout get() {
        if (mInstance == null) {
            synchronized (FloatBallSidebarFrameLayout.class) {
                if (mInstance == null) {
                    mInstance = new FloatBallSidebarFrameLayout();
                }
            }
        }
        return mInstance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle must run here, before the dialog and its window are created, or the frameless
        // transparent theme would not apply; the style id is resolved by name at runtime.
        super.onCreate(savedInstanceState);
        // 设置 Dialog 的样式
        setStyle(DialogFragment.STYLE_NO_FRAME, ResUtils.getResId("wy_transparent_theme", "style"));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Chooses the enter and exit animation by orientation, slide up in portrait and the side
        // animation in landscape; any other orientation value keeps the theme's default animation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams wlpPortrait = getDialog().getWindow().getAttributes();
            wlpPortrait.windowAnimations = ResUtils.getResId("wy_fragment_dialog_down_up_animation", "style");
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
            wlp.windowAnimations = ResUtils.getResId("wy_fragment_dialog_animation", "style");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 将布局文件转换为 View 对象
        View rootView = null;
        // The portrait and landscape layouts are separate resources, picked once here, so the view
        // does not follow later rotations (see onConfigurationChanged).
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView = inflater.inflate(ResUtils.getResId("wy_activity_float_ball_sidebar_portrait", "layout"), container, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = inflater.inflate(ResUtils.getResId("wy_activity_float_ball_sidebar", "layout"), container, false);
        }
        initView(rootView);
        return rootView;
    }


    /**
     * Binds every view by resource name, sizes the web container, then sets up the WebView before
     * refreshWebView, because refreshWebView uses webView, mProgressBar and mFloatBallErrorIv.
     */
    private void initView(View rootView) {
        mDrawerLayout = rootView.findViewById(ResUtils.getResId("wy_drawer_layout", "id"));
        mWxLoginProgressLy = rootView.findViewById(ResUtils.getResId("wy_float_ball_wx_login_progress_ll", "id"));
        mLyFloatBall = rootView.findViewById(ResUtils.getResId("wy_ly_float_ball", "id"));
        mLyShakeShow = rootView.findViewById(ResUtils.getResId("wy_ly_shark_show", "id"));
        mFloatBallCloseLy = rootView.findViewById(ResUtils.getResId("wy_ly_float_ball_close", "id"));
        mFloatBallCloseIv = rootView.findViewById(ResUtils.getResId("wy_float_ball_close_iv", "id"));
        mFloatBallDisplayIv = rootView.findViewById(ResUtils.getResId("wy_float_ball_display_iv", "id"));
        mShakeShowCloseIv = rootView.findViewById(ResUtils.getResId("wy_ly_shark_show_close_iv", "id"));
        mFloatBallErrorIv = rootView.findViewById(ResUtils.getResId("wy_float_ball_error_Iv", "id"));
        mProgressBar = rootView.findViewById(ResUtils.getResId("wy_float_ball_progress", "id"));
        floatWebViewLy = rootView.findViewById(ResUtils.getResId("wy_float_web_view_ly", "id"));
        // The size is resolved from SdkConfig.floatH5Width first, then the stored "sFloatH5Width",
        // and falls back to 420 dp when both are empty or the value is 0. For example, a config of
        // "360" gives 360 dp converted to pixels, while nothing configured gives 420 dp. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams rlp = floatWebViewLy.getLayoutParams();
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            floatWebViewLy.measure(w, h);
            int widthSdkCenterValue = 0;
            if (!TextUtils.isEmpty(SdkConfig.floatH5Width)) {
                widthSdkCenterValue = Integer.parseInt(SdkConfig.floatH5Width);
            } else if (!TextUtils.isEmpty(SpUtils.getInstance().getString("sFloatH5Width"))) {
                widthSdkCenterValue = Integer.parseInt(SpUtils.getInstance().getString("sFloatH5Width"));
            }
            if (widthSdkCenterValue == 0) {
                widthSdkCenterValue = 420;
            }
            // In landscape the panel slides in from the side, so the configured value becomes the
            // container width.
            rlp.width = AppInfoUtil.dpToPx(widthSdkCenterValue);
            floatWebViewLy.setLayoutParams(rlp);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams rlp = floatWebViewLy.getLayoutParams();
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            floatWebViewLy.measure(w, h);
            int heightSdkCenterValue = 0;
            if (!TextUtils.isEmpty(SdkConfig.floatH5Width)) {
                heightSdkCenterValue = Integer.parseInt(SdkConfig.floatH5Width);
            } else if (!TextUtils.isEmpty(SpUtils.getInstance().getString("sFloatH5Width"))) {
                heightSdkCenterValue = Integer.parseInt(SpUtils.getInstance().getString("sFloatH5Width"));
            }
            if (heightSdkCenterValue == 0) {
                heightSdkCenterValue = 420;
            }
            rlp.height = AppInfoUtil.dpToPx(heightSdkCenterValue);
            floatWebViewLy.setLayoutParams(rlp);
        }

        initWebview(rootView);
        refreshWebView();
        // Giving the WeChat progress overlay a click listener makes it clickable so it absorbs
        // taps meant for the page beneath; onClick has no branch for its id, so the tap does
        // nothing else.
        mWxLoginProgressLy.setOnClickListener(this);
        mLyShakeShow.setOnClickListener(this);
        mFloatBallCloseLy.setOnClickListener(this);
        mFloatBallCloseIv.setOnClickListener(this);
        mFloatBallDisplayIv.setOnClickListener(this);
        mShakeShowCloseIv.setOnClickListener(this);
        mFloatBallErrorIv.setOnClickListener(this);

    }


    /**
     * Enables JavaScript and DOM storage for the H5 page and turns off the cache, so each load
     * fetches the page fresh.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(View rootView) {
        webView = rootView.findViewById(ResUtils.getResId("wy_float_ball_wv", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // Exposes JsInterface to page scripts under the global name "WyGameSdk", bound to the
        // activity the fragment is attached to at this moment.
        webView.addJavascriptInterface(new JsInterface(getActivity()), "WyGameSdk");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.requestFocus(View.FOCUS_DOWN);
        // The client shows the progress bar while a page loads, decides between the page and the
        // error image when loading ends, and routes special links to native code.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                // Example: a main-frame failure sets isNetError, so this callback shows the error
                // image, hides the WebView and resets the flag. Tapping the image then calls
                // refreshWebView to retry.
                if (!isNetError) {
                    mFloatBallErrorIv.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    isNetError = false;
                    mFloatBallErrorIv.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError
                    error) {
                super.onReceivedError(view, request, error);
                // 只有页面本身加载失败才显示错误图标, 图片等子资源失败不算
                if (request.isForMainFrame()) {
                    isNetError = true;
                }
            }

            // Links are compared in order against scheme strings read from resources, and the
            // first match wins. Returning true keeps the WebView from loading the link itself. The
            // method returns false, through super, only for http or https links that match no
            // branch. Every other link, including branches that end without their own return,
            // reaches the final return true.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                // An exact match asks for confirmation through a dialog on mActivity. On confirm
                // it removes the sidebar and calls the logout listener. When web-game mode is on
                // with a game URL set, it also tells WebGameActivity. If autoSwitchLogin is on, it
                // switches the account. The dialog is dismissed on either answer.
                if (url.equals(ResUtils.getString(ResUtils.getResId("wy_switch_account_url", "string")))) {
                    CommonDialog commonDialog = new CommonDialog(mActivity, true, ResUtils.getResId("wy_my_dialog", "style"),
                            ResUtils.getString(ResUtils.getResId("wy_switch_account_hint", "string")), new CommonDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                FloatingMagnetView.removeFloatBallSidebar();
                                SwitchAccountListener sSwitchAccountListener = WyGame.sSwitchAccountListener;
                                if (sSwitchAccountListener != null) {
                                    sSwitchAccountListener.onLogout();
                                    LogUtils.debug("sSwitchAccountListener.onLogout()");
                                    if (!TextUtils.isEmpty(SdkConfig.webGameUrl) && SdkConfig.isWebGameMode) {
                                        WebGameActivity.notifySwitchAccount();
                                    }
                                }
                                if (WebGameActivity.autoSwitchLogin) {
                                    WyGame.switchAccount();
                                }

                            }
                            dialog.dismiss();
                        }
                    });
                    commonDialog.setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm",
                            "string"))).setNegativeButton(ResUtils.getString(ResUtils.getResId("wy_game_cancel", "string")))
                            .setTitle(ResUtils.getString(ResUtils.getResId("wy_is_switch_account", "string"))).show();
                    return true;
                } else if (url.equals(ResUtils.getString(ResUtils.getResId("wy_re_login_url", "string")))) {
                    // Re-login skips confirmation: it closes the sidebar, calls the logout
                    // listener if one is set and always switches the account, then falls through
                    // to the final return true.
                    closeSidebar();
                    SwitchAccountListener sSwitchAccountListener = WyGame.sSwitchAccountListener;
                    if (sSwitchAccountListener != null) {
                        sSwitchAccountListener.onLogout();
                    }
                    WyGame.switchAccount();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_bind_phone_url", "string")))) {
                    // Only hides the sidebar rather than removing it, so the same fragment can be
                    // shown again after binding. The flag lets setVisibility(true) decide whether
                    // to reload.
                    isShowBindPhone = true;
                    FloatingMagnetView.hideFloatBallSidebar();
                    WyGameHandler.startBindPhone();
                    return true;
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_change_password_url", "string")))) {
                    FloatingMagnetView.hideFloatBallSidebar();
                    WyGameHandler.startChangePwd();
                    return true;
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_call_phone_url", "string")))) {
                    // Everything after the scheme prefix is passed on as the phone number; for a
                    // prefix P, the link P123 dials 123.
                    ResUtils.callPhone(url.substring(ResUtils.getString(ResUtils.getResId("wy_call_phone_url", "string")).length()));
                    return true;
                }
                //如果是打开其他的App
                else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_open_other_url", "string")))) {
                    // The whole link is URL-decoded before the prefix is cut off, and the cut uses
                    // the prefix length, so the prefix must read the same after decoding.
                    url = ResUtils.urlDecode(url);
                    url = url.substring(ResUtils.getString(ResUtils.getResId("wy_open_other_url", "string")).length());
                    ResUtils.openUrl(url);
                    return true;
                } else if (url.equals(ResUtils.getString(ResUtils.getResId("wy_app_back", "string")))
                        || url.equals(ResUtils.getString(ResUtils.getResId("wy_app_close", "string")))) {
                    closeSidebar();
                    return true;
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_app_wx_login", "string")))) {
                    // The text after the prefix is run through ResponseUtil.decode and used as the
                    // WeChat app id, stored in SdkConfig.wxAppId even when empty. With an id and
                    // WeChat installed, it shows the progress overlay and clears isBackEnable so a
                    // rotation will not tear down the sidebar mid-login. It then sends an auth
                    // request with the snsapi_userinfo scope. onResume hides the overlay once the
                    // user comes back.
                    String oauthUrl = url.substring(ResUtils.getString(ResUtils.getResId("wy_app_wx_login", "string")).length());
                    oauthUrl = ResponseUtil.decode(oauthUrl);
                    SdkConfig.wxAppId = oauthUrl;
                    if (!TextUtils.isEmpty(oauthUrl)) {
                        api = WXAPIFactory.createWXAPI(ResUtils.getContext(), SdkConfig.wxAppId, false);
                        api.registerApp(SdkConfig.wxAppId);
                        if (api.isWXAppInstalled()) {
                            mWxLoginProgressLy.setVisibility(View.VISIBLE);
                            mWxLoginProgressLy.setOnClickListener(null);
                            isBackEnable = false;
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            api.sendReq(req);
                        } else {
                            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_no_install_wx", "string")));
                        }
                    } else {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_wx_login_parameter_error", "string")));
                    }
                    return true;
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:")
                        || url.startsWith("alipay")) {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that may not be
                    // an activity. If no installed app handles the scheme,
                    // ActivityNotFoundException is caught and a toast asks the user to check the
                    // client is installed.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ResUtils.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_copy_text", "string")))) {
                    // The text after the prefix is URL-decoded and placed on the clipboard as
                    // plain text. Any failure is only logged, and the link is consumed either way.
                    try {
                        ClipboardManager cm = (ClipboardManager) ResUtils.getContext().getSystemService(Context
                                .CLIPBOARD_SERVICE);
                        String text = url.substring(ResUtils.getString(ResUtils.getResId("wy_copy_text", "string")).length());
                        text = ResUtils.urlDecode(text);
                        ClipData mClipData = ClipData.newPlainText("Label", text);
                        cm.setPrimaryClip(mClipData);
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        LogUtils.error("copy text error");
                    }
                    return true;
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_app_wx_share", "string")))) {
                    // The full link, prefix included, goes to WxShareUtil; this branch has no
                    // return of its own and ends at the final return true.
                    WxShareUtil.share(url);
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) {
                    try {
                        // QQ chat links are opened the same way as the payment schemes above, with
                        // the same toast when no app can handle them.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ResUtils.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_client_install",
                                "string")));
                    }
                    return true;
                } else if (ResUtils.getString(ResUtils.getResId("wy_return_game", "string")).endsWith(url)) {
                    refreshWebView();
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_popup_web_view", "string")))) {
                    WyGameHandler.openPopupUrl(url);
                    return true;
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_open_center", "string")))) {
                    // The "url" query parameter is URL-decoded and handed to initFloatBallSidebar;
                    // a missing or empty parameter passes an empty string.
                    String centerUrl = UriParamUtil.getQueryParam(Uri.parse(url), "url");
                    FloatingMagnetView.initFloatBallSidebar(!TextUtils.isEmpty(centerUrl) ? ResUtils.urlDecode(centerUrl) : "");
                    return true;
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_close_center", "string")))) {
                    FloatingMagnetView.removeFloatBallSidebar();
                    return true;
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_open_real_name", "string")))) {
                    Uri uri = Uri.parse(url);
                    // The "force" query parameter is stored in SdkConfig.realNameForce before the
                    // real-name flow starts, so that flow can read it.
                    SdkConfig.realNameForce = UriParamUtil.getQueryParam(uri, "force");
                    WyGameHandler.startRealName();
                    return true;
                } else if (url.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_open_xxbox", "string")))) {
                    // 解析 Uri 对象
                    Uri uri = Uri.parse(url);
                    // If the target package is installed, its launch intent is given action MAIN,
                    // a "start" category and an "sdkData" bundle. The bundle holds the requested
                    // activity name, isSdkOpen set to true and this app's package name. If the
                    // package is missing, nothing is launched, yet the link is still consumed.
                    String activityName = UriParamUtil.getQueryParam(uri, "activity");
                    String packageName = UriParamUtil.getQueryParam(uri, "package_name");
                    if (PackageUtil.isInstalled(ResUtils.getContext(), packageName)) {
                        Intent intent = ResUtils.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                        Bundle bundle = new Bundle();
                        bundle.putString("activity", activityName);
                        bundle.putBoolean("isSdkOpen", true);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory("start");
                        bundle.putString("package_name", ResUtils.getContext().getPackageName());
                        intent.putExtra("sdkData", bundle);
                        startActivity(intent);
                    }
                    return true;
                } else {
                    // Unmatched web links load normally in the WebView; unmatched links with any
                    // other scheme are swallowed by the final return true.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Removal goes through FloatingMagnetView so the sidebar closes the same way from the back and
     * close links, re-login and the close buttons.
     */
    private void closeSidebar() {
        FloatingMagnetView.removeFloatBallSidebar();
    }

    /**
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws after the activity has
     * saved its state. If dismiss still throws, the error is logged and mInstance stays set. The
     * WebView is destroyed afterwards and cannot load pages again, so this instance must not be
     * refreshed after this call.
     */
    public void onRemove() {
        if (mInstance != null) {
            try {
                mInstance.dismissAllowingStateLoss();
                mInstance = null;
            } catch (Exception e) {
                LogUtils.error("dismiss e");
            }
        }
        webView.removeAllViews();
        webView.destroy();
    }

    public void refreshWebView() {
        // The page is chosen in this order: the one-shot mqttOpenUrl, then SdkConfig.floatH5Url,
        // then the stored "sFloatH5Url". With none available, it shows the error image, hides the
        // WebView and returns without loading.
        String url = "";
        if (!TextUtils.isEmpty(mqttOpenUrl)) {
            url = mqttOpenUrl;
            webView.loadUrl(url);
            mqttOpenUrl = "";
        } else {
            if (!TextUtils.isEmpty(SdkConfig.floatH5Url)) {
                url = SdkConfig.floatH5Url;
            } else if (!TextUtils.isEmpty(SpUtils.getInstance().getString("sFloatH5Url"))) {
                url = SpUtils.getInstance().getString("sFloatH5Url");
            } else {
                mProgressBar.setVisibility(View.GONE);
                mFloatBallErrorIv.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                return;
            }
            // The flag is 1 when the screen is wider than tall and 2 otherwise, so a square screen
            // counts as portrait.
            int landscape = AppInfoUtil.getScreenWidth() > AppInfoUtil.getScreenHeight() ? 1 : 2;
            if (url.contains("?")) {
                url = url + "&token=" + SdkConfig.token + "&landscape=" + landscape;
            } else {
                url = url + "?token=" + SdkConfig.token + "&landscape=" + landscape;
            }
            webView.loadUrl(url);
        }
    }


    @Override
    public void onClick(View v) {
        // View ids are resolved by name at runtime, so they are compared with if-else rather than
        // a switch on constants. The close icon and the close area both close the sidebar.
        if (v.getId() == ResUtils.getResId("wy_float_ball_close_iv", "id")
                || v.getId() == ResUtils.getResId("wy_ly_float_ball_close", "id")) {
            closeSidebar();
        } else if (v.getId() == ResUtils.getResId("wy_float_ball_display_iv", "id")) {
            hideFloatBallLy();
        } else if (v.getId() == ResUtils.getResId("wy_ly_shark_show_close_iv", "id")) {
            // The shake-show close hides the sidebar and the floating ball at once, with no
            // confirmation, unlike the display icon, which asks first through hideFloatBallLy.
            FloatingMagnetView.hideFloatBallSidebar();
            InitUtil.isShowFloatBall = false;
            WyGameHandler.hideFloatBall();
        } else if (v.getId() == ResUtils.getResId("wy_float_ball_error_Iv", "id")) {
            refreshWebView();
        }
    }

    /**
     * Showing or hiding switches only the root layout, and the fragment stays attached. When shown
     * after a bind-phone link, the page reloads only if binding succeeded. isShowBindPhone is
     * cleared on that first show whatever the outcome, so the reload happens at most once per
     * request.
     */
    public void setVisibility(boolean show) {
        if (show) {
            mDrawerLayout.setVisibility(View.VISIBLE);
            if (isShowBindPhone) {
                if (isShowBindPhoneSuccess) {
                    refreshWebView();
                }
                isShowBindPhone = false;
            }
        } else {
            mDrawerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏悬浮球
     */
    private void hideFloatBallLy() {
        // The ball layout is hidden before the prompt appears. On confirm, the ball is turned off
        // globally, the sidebar closes and the activity plays the push-left transition; on either
        // answer the prompt is dismissed.
        mLyFloatBall.setVisibility(View.GONE);
        CommonDialog commonDialog = new CommonDialog(mActivity, true, ResUtils.getResId("wy_my_dialog", "style"),
                ResUtils.getString(ResUtils.getResId("wy_shark_phone_show_float", "string")), new CommonDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    InitUtil.isShowFloatBall = false;
                    WyGameHandler.hideFloatBall();
                    closeSidebar();
                    mActivity.overridePendingTransition(ResUtils.getResId("wy_push_left_in", "animator"),
                            ResUtils.getResId("wy_push_left_out", "animator"));
                }
                dialog.dismiss();
            }
        });
        commonDialog.setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm",
                "string"))).setNegativeButton(ResUtils.getString(ResUtils.getResId("wy_game_cancel", "string")))
                .setTitle(ResUtils.getString(ResUtils.getResId("wy_warm_prompt", "string"))).show();
    }

    /**
     * 显示悬浮球侧边栏
     */
    public void showFloatBallDialog(Activity activity) {
        // Stores the activity for later dialogs, then shows the singleton under the tag "pay".
        // get() must have run first so that mInstance is not null.
        if (activity != null) {
            this.mActivity = activity;
            mInstance.show(activity.getFragmentManager(), "pay");
            // setCancelable(false) also stops the back key from dismissing the dialog, so closing
            // goes only through the sidebar's own controls and links.
            mInstance.setCancelable(false); // 点击屏幕不消失
        } else {
            String errorMsg = ResUtils.getString(ResUtils.getResId("wy_center_parameters_error", "string"));
            ToastUtils.show(errorMsg);
            LogUtils.error(errorMsg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from WeChat after a login request resumes this fragment, and the progress
        // overlay shown for that request is hidden here.
        if (mWxLoginProgressLy != null) {
            mWxLoginProgressLy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is picked only in onCreateView, so on rotation the sidebar is removed rather
        // than left in the old orientation's layout. This is skipped while a WeChat login is
        // pending, so the flow is not cut off.
        if (isBackEnable) {
            FloatingMagnetView.removeFloatBallSidebar();
        }
    }

}
