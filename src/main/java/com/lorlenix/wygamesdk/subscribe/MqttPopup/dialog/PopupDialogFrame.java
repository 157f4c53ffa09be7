/*
 * Shows a web-page popup as a full-screen, frameless DialogFragment and reports a single outcome
 * to an IResult listener. showPopupDialog stores the options in fields before show(), because
 * onCreateView reads them when it builds the view through PopupFrameView.setUpPopup. Any
 * navigation inside the page counts as a click and ends in confirm(). The close button, the shade
 * when shadeClose is set, or a prefixed link with action=close end in close(). Both paths share
 * the finished flag, so only the first of them calls WyGameHandler.removePopupDialog() and the
 * listener.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.UriParamUtil;

/**
 * 弹窗对话框 (支付前的弹窗): 网页里的点击 (页面跳转) 回调 onSuccess(onClickUrl),
 * 关闭按钮、点击遮罩 (shadeClose) 或页面的 action=close 回调 onFail。关闭时调用 WyGameHandler.removePopupDialog()。
 */
public class PopupDialogFrame extends BaseDialogFragment {
    /**
     * Copied in showPopupDialog and read later in onCreateView, so they must be set before show().
     */
    private int width, height;
    private String url, onClickUrl;
    private boolean shadeClose, isAlpha, noCloseBtn;
    private IResult<String> onClickListener;
    //回调只发一次
    private boolean finished;

    public void showPopupDialog(Activity activity, int width, int height, String url, boolean shadeClose, boolean isAlpha,
                                boolean noCloseBtn, String hType, boolean closeAnother, String onClickUrl,
                                IResult<String> onClickListener) {
        this.width = width;
        this.height = height;
        this.url = url;
        this.shadeClose = shadeClose;
        this.isAlpha = isAlpha;
        this.noCloseBtn = noCloseBtn;
        this.onClickUrl = onClickUrl;
        this.onClickListener = onClickListener;
        // Runs before show(), so other popups are handled before this dialog is added.
        if (closeAnother) {
            WyGameHandler.removePopup(false);
        }
        show(activity.getFragmentManager(), "popup");
        // Set after show(); the back key and outside touches then do not dismiss the dialog, which
        // leaves close and confirm as the ways to end it.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is created, for the frameless style
        // and theme to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResUtils.getResId("wy_transparent_theme", "style"));
    }

    //铺满屏幕, 遮罩由布局自己画
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Without clearing FLAG_DIM_BEHIND, the system dim would stack on top of the shade the
        // layout draws.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResUtils.getResId("wy_popup_dialog", "layout"), container, false);
        WebView webView = PopupFrameView.setUpPopup(rootView, "wy_popup_dialog_content_rl", "wy_popup_dialog_close_iv",
                "wy_popup_dialog_wv", width, height, shadeClose, isAlpha, noCloseBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Only a prefixed link whose action query parameter is "close" closes the dialog;
                // every other link, including other prefixed ones, confirms.
                if (link.startsWith(ResUtils.getString(ResUtils.getResId("wy_click_popup_web_view", "string")))
                        && UriParamUtil.getQueryParam(Uri.parse(link), "action").equals("close")) {
                    close();
                } else {
                    confirm();
                }
                // Always returns true, so the WebView never navigates away from the loaded page.
                return true;
            }
        });
        webView.loadUrl(url);
        return rootView;
    }

    //点击了弹窗内容: 继续
    private void confirm() {
        if (!finished) {
            finished = true;
            WyGameHandler.removePopupDialog();
            if (onClickListener != null) {
                // Passes the stored onClickUrl, not the link that was clicked.
                onClickListener.onSuccess(onClickUrl);
            }
        }
    }

    //关闭弹窗: 失败
    private void close() {
        if (!finished) {
            finished = true;
            WyGameHandler.removePopupDialog();
            if (onClickListener != null) {
                onClickListener.onFail(ResUtils.getString(ResUtils.getResId("wy_popup_closed", "string")));
            }
        }
    }

    public void onRemove() {
        try {
            // dismissAllowingStateLoss still dismisses after the host state is saved, and any
            // exception is logged instead of thrown, so callers need not check whether the dialog
            // is showing.
            dismissAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.error("popup dialog dismiss e");
        }
    }
}
