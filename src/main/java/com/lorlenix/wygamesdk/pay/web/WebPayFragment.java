/*
 * Hosts an order's payment page and marks the payment as in progress in WyGameHandler from
 * onCreate onward, storing the order id for later lookups. The order id, page address and
 * visibility flag must be in the arguments before onCreate runs. Every exit from the page goes
 * through showPayStatus: the close button, a missing app for a wallet link, or a hidden page whose
 * main frame fails to load. That swaps in CheckPayStatusFragment, which clears the state and
 * reports to the game.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * 订单的H5支付页，显示在支付弹窗里。
 * 微信、支付宝的页面不显示，只把 weixin:/alipays: 链接交给系统打开客户端。
 * 支付结果以订单查询为准：关闭页面或回到游戏(WyGame.onResume)时查询订单。
 */
public class WebPayFragment extends Fragment {
    private String orderId;
    private String payUrl;
    private boolean showWebPay;

    /**
     * Arguments are not set here; the caller must add them before the fragment is attached, since
     * onCreate reads them.
     */
    public static WebPayFragment newInstance() {
        return new WebPayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")));
            payUrl = bundle.getString(ResUtils.getString(ResUtils.getResId("wy_key_pay_url", "string")));
            // This key is a literal, unlike the other two, which come from string resources. If it
            // is missing the value is false, so the page is hidden.
            showWebPay = bundle.getBoolean("is_show_web_pay");
        }
        //支付进行中，回到游戏时按这个订单查询结果
        WyGameHandler.paying = true;
        WyGameHandler.payExtra = orderId;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_web_pay", "layout"), container, false);
        // INVISIBLE rather than GONE: the layout keeps its space, and the WebView still loads and
        // runs the page while unseen.
        view.setVisibility(showWebPay ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(ResUtils.getResId("wy_web_pay_close_tv", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayStatus();
            }
        });
        WebView webView = view.findViewById(ResUtils.getResId("wy_web_pay_wv", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is by prefix, so "alipay" also covers "alipays:". Any other link
                // returns false and loads inside the WebView.
                if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The flag is needed to start an activity from a context that is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ResUtils.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
                        showPayStatus();
                    }
                    // true stops the WebView from trying to load the app link itself.
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //看不见的支付页打不开时，结束本次支付
                if (!showWebPay && request.isForMainFrame()) {
                    showPayStatus();
                }
            }
        });
        webView.loadUrl(payUrl);
        return view;
    }

    //查询订单，查询页把结果交给游戏并关闭支付弹窗
    private void showPayStatus() {
        Fragment fragment = new CheckPayStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")), orderId);
        fragment.setArguments(bundle);
        // Replaces whatever fills wy_content_fl, so this page leaves the dialog.
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
    }
}
