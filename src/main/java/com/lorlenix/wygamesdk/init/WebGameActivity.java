/*
 * Full-screen activity that runs a web game in a WebView and exposes a JavaScript bridge named
 * WyGameSdk. Through it the page can request login, payment, role reporting, account switching and
 * the auto-switch flag. Results go back to the page by loading javascript: URLs that call the
 * page's callback functions, with every argument escaped by jsString. The game URL comes from the
 * "webGameUrl" intent extra, then SdkConfig.webGameUrl, then SdkConfig.fallbackUrl. Bridge calls
 * are honoured only while the current page has the same origin as that URL, tracked through
 * pageUrl. Activity lifecycle events are forwarded to WyGame.
 */
package com.lorlenix.wygamesdk.init;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.base.BaseActivity;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqCreateOrder.ReqCreateOrderBody;
import com.lorlenix.wygamesdk.bean.req.ReqSendRoleInfo.ReqSendRoleInfoBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.JsonUtil;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import org.json.JSONObject;

public class WebGameActivity extends BaseActivity {

  /**
   * Written by the page through wyAutoSwitchLogin; static, so other code can read it without a
   * reference to this activity.
   */
  public static boolean autoSwitchLogin = true;
  /**
   * uid and token hold the values from the last successful bridge login.
   */
  private String uid;
  private String token;
  private String gameUrl;
  // 当前主页面的地址: JS 桥只应答与游戏地址同源的页面
  private volatile String pageUrl;

  private Window window;
  /**
   * Static so that notifySwitchAccount can reach the page without an activity reference; it is
   * null before initWebView and after onDestroy.
   */
  private static WebView webView;

  private void showToast(String str){
    ToastUtils.show(str);
  }

  /**
   * 当前页面与游戏地址是否同源 (协议、主机、端口相同)
   */
  private boolean isGamePage() {
    Uri page = Uri.parse(String.valueOf(pageUrl)), game = Uri.parse(String.valueOf(gameUrl));
    return String.valueOf(page.getScheme()).equalsIgnoreCase(String.valueOf(game.getScheme()))
        && String.valueOf(page.getHost()).equalsIgnoreCase(String.valueOf(game.getHost()))
        && page.getPort() == game.getPort();
  }

  /**
   * 文本写成 JS 字符串字面量 (JSON 转义; % 也转义, 因为 javascript: 地址会先做 URL 解码)
   */
  private static String jsString(String text) {
    // JSON quoting adds the surrounding double quotes and escapes quotes, backslashes and control
    // characters. Replacing % stops a sequence like "%22" in the text from being URL-decoded into
    // a quote that would end the JS string.
    return JSONObject.quote(text).replace("%", "\\u0025");
  }

  /**
   * 在游戏页面执行 JS (页面已销毁时不执行)
   */
  private static void loadJs(String js) {
    if (webView != null) {
      webView.loadUrl(js);
    }
  }

  /**
   * The activity is finished first; the init success message is sent only when
   * SdkConfig.initSuccessFlag is set and a callback exists.
   */
  private void finishWithSuccess(){
    finish();

    if (SdkConfig.initSuccessFlag) {
      ICallBack<String> initCallback = WyGameHandler.initCallback;
      if (initCallback != null) {
        initCallback.onSuccess(ResUtils.getString(ResUtils.getResId("wy_init_success","string")));
      }
    }
  }

  private void initWebView() {
    //应用Window属性
    window = getWindow();
    AppInfoUtil.applyWindow(window);

    //初始化WebView
    webView = (WebView) findViewById(ResUtils.getResId("web_game_view","id"));

    webView.getSettings().setJavaScriptEnabled(true);

    // 注册JS调用原生的对象
    webView.addJavascriptInterface(new JsBridge(this), "WyGameSdk");

    // LOAD_NO_CACHE makes every load fetch from the network instead of any cached copy.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    webView.setScrollContainer(true);
    webView.setVerticalScrollBarEnabled(true);
    webView.setHorizontalScrollBarEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.requestFocus(View.FOCUS_DOWN);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Updated when each navigation starts, so isGamePage judges the page now loading rather
        // than the previous one.
        pageUrl = url;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL starting with the wy_close_splash string closes this activity and reports init
        // success, the same steps as finishWithSuccess. Returning true keeps the WebView from
        // loading it.
        String closeSplashUrl = ResUtils.getString(ResUtils.getResId("wy_close_splash","string"));
        if (url.startsWith(closeSplashUrl)) {
          LogUtils.logEvent("wy_eg");
          finish();

          if (SdkConfig.initSuccessFlag) {
            ICallBack<String> initCallback = WyGameHandler.initCallback;
            if (initCallback != null) {
              initCallback.onSuccess(ResUtils.getString(ResUtils.getResId("wy_init_success","string")));
            }
          }
          return true;
        }
        // http and https pages load in the WebView as usual; any other scheme is blocked by
        // returning true.
        if (url.startsWith("http://") || url.startsWith("https://")) {
          return super.shouldOverrideUrlLoading(view, url);
        }
        return true;
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // 只有游戏页面本身加载失败才关闭, 图片等子资源失败不算
        if (request.isForMainFrame()) {
          finishWithSuccess();
        }
      }
    });

    // Set before loading so isGamePage already compares against the game URL before onPageStarted
    // first runs.
    pageUrl = gameUrl;
    webView.loadUrl(gameUrl);
  }

  /**
   * 加载游戏URL
   */
  private void loadStartUrl() {
    webView.loadUrl(gameUrl);
  }

  public static void notifySwitchAccount() {
    // Calls the page's wySwitchAccountListener function; loadJs skips it when the WebView is gone.
    loadJs("javascript:wySwitchAccountListener()");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    WyGame.onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both calls pass 0 and 0, so the activity opens with no transition animation.
    this.overridePendingTransition(0, 0);
    setContentView(ResUtils.getResId("wy_activity_web_game","layout"));
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    this.overridePendingTransition(0, 0);
    WyGame.onCreate(this);

    WyGame.setSwitchAccountListener(new SwitchAccountListener() {
      @Override
      public void onLogout() {
      }
    });

    // URL precedence: the intent extra, then SdkConfig.webGameUrl, then SdkConfig.fallbackUrl,
    // each used only when the one before is null or empty.
    if (getIntent() != null) {
      gameUrl = getIntent().getStringExtra("webGameUrl");
    }

    if(TextUtils.isEmpty(gameUrl)){
      gameUrl = SdkConfig.webGameUrl;
    }

    if(TextUtils.isEmpty(gameUrl)){
      gameUrl = SdkConfig.fallbackUrl;
    }

    // gameUrl must be settled first, because initWebView loads it and isGamePage compares against
    // it.
    initWebView();
    loadStartUrl();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    WyGame.onDestroy(this);

    // The static reference is cleared after destroy, so later loadJs calls, such as a late login
    // result, do nothing.
    if (webView != null) {
      webView.removeAllViews();
      webView.destroy();
      webView = null;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through the WebView history when it can; otherwise it opens the SDK exit flow and
    // reapplies the window settings after 500 ms.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (webView.canGoBack()) {
        webView.goBack();
        return true;
      } else {

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            AppInfoUtil.applyWindow(window);
          }
        }, 500);

        WyGame.exit(this, new OnExitListener() {
          @Override
          public void onExit() {
          }
        });

      }
    }

    return false;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    WyGame.onNewIntent(this, intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    WyGame.onPause(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    WyGame.onRestart(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Window attributes are reapplied on each resume, and initWebView first sets window.
    AppInfoUtil.applyWindow(window);
    WyGame.onResume(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    WyGame.onStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    WyGame.onStop(this);
  }


  /************************** JS与原生交互的工具类 ***********************************************/
  class JsBridge {

    public JsBridge(Context context) {
    }

    /**
     * 设置是否自动切换登录
     */
    @JavascriptInterface
    public void wyAutoSwitchLogin(boolean value) {
      // This method runs on the bridge thread with no hop to the UI thread; the volatile pageUrl
      // makes the latest page visible here.
      if (!isGamePage()) {
        return;
      }
      autoSwitchLogin = value;
    }


    /**
     * 登录方法
     */
    @JavascriptInterface
    public void wyLogin() {
      // The work is moved to the UI thread for the WebView and WyGame calls; the origin check runs
      // there, so it sees pageUrl as it is when the task runs.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!isGamePage()) {
            return;
          }
          WyGame.login(WebGameActivity.this, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
              uid = loginInfo.getUid();
              token = loginInfo.getToken();
              // Example: uid 42 and token a"b produce
              // javascript:wyLogin_Success_Callback("42","a\"b").
              String jsString = String.format("javascript:wyLogin_Success_Callback(%s,%s)", jsString(loginInfo.getUid()), jsString(loginInfo.getToken()));
              loadJs(jsString);
            }

            @Override
            public void onFail(String message) {
              showToast(ResUtils.getString(ResUtils.getResId("wy_login_fail","string")));
              String jsString = String.format("javascript:wyLogin_Fail_Callback(%s)", jsString(message));
              loadJs(jsString);
            }
          });
        }
      });
    }

    /**
     * 支付方法
     *
     * @param orderJsonString
     */
    @JavascriptInterface
    public void wyPay(final String orderJsonString) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!isGamePage()) {
            return;
          }
          try {
            PaymentInfo cpOrderInfo = new PaymentInfo();
            // Fields are copied one by one. When parsing yields null, or order or user is missing,
            // those PaymentInfo fields stay unset, yet WyGame.pay is still called. An exception is
            // only printed, and the page gets no callback then.
            ReqCreateOrderBody reqCreateOrderBody = JsonUtil.fromJson(orderJsonString, ReqCreateOrderBody.class);
            if (reqCreateOrderBody != null) {
              if (reqCreateOrderBody.getOrder() != null) {
                cpOrderInfo.setServerId(reqCreateOrderBody.getOrder().getServer());
                cpOrderInfo.setSubject(reqCreateOrderBody.getOrder().getItem());
                cpOrderInfo.setSubjectId(reqCreateOrderBody.getOrder().getItem_id());
                cpOrderInfo.setRoleId(reqCreateOrderBody.getOrder().getRole_id());
                cpOrderInfo.setRoleLevel(reqCreateOrderBody.getOrder().getRole_level());
                cpOrderInfo.setRoleName(reqCreateOrderBody.getOrder().getRole_name());
                cpOrderInfo.setCpBillNo(reqCreateOrderBody.getOrder().getCp_order_id());
                cpOrderInfo.setOrderAmount(reqCreateOrderBody.getOrder().getAmount());
                cpOrderInfo.setExtraInfo(reqCreateOrderBody.getOrder().getCp_extra_info());
              }

              if (reqCreateOrderBody.getUser() != null) {
                cpOrderInfo.setUid(reqCreateOrderBody.getUser().getId());
              }
            }

            WyGame.pay(WebGameActivity.this, cpOrderInfo, new IResult<String>() {
              @Override
              public void onSuccess(String orderId) {
                showToast(ResUtils.getString(ResUtils.getResId("wy_pay_success","string")));
                String jsString = String.format("javascript:wyPay_Callback(%s)", jsString(orderId));
                loadJs(jsString);
              }

              @Override
              public void onFail(String message) {
                showToast(ResUtils.getString(ResUtils.getResId("wy_pay_fail","string")));
                String jsString = String.format("javascript:wyPay_Fail_Callback(%s)", jsString(message));
                loadJs(jsString);
              }
            });

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }

    /**
     * 提交角色信息
     *
     * @param roleInfoJsonString
     */
    @JavascriptInterface
    public void wyCommitRoleInfo(String roleInfoJsonString) {
      if (!isGamePage()) {
        return;
      }
      try {
        RoleInfo roleInfo = new RoleInfo();
        // Parsed the same way as in wyPay; this runs on the bridge thread without moving to the UI
        // thread.
        ReqSendRoleInfoBody reqSendRoleInfoBody = JsonUtil.fromJson(roleInfoJsonString, ReqSendRoleInfoBody.class);
        if (reqSendRoleInfoBody != null) {
          if (reqSendRoleInfoBody.getRole() != null) {
            roleInfo.setGameServerId(reqSendRoleInfoBody.getRole().getServer());
            roleInfo.setRoleLev(reqSendRoleInfoBody.getRole().getLevel());
            roleInfo.setRoleName(reqSendRoleInfoBody.getRole().getName());
            roleInfo.setRoleId(reqSendRoleInfoBody.getRole().getId());
            // extend is copied only when present, so RoleInfo keeps its own default otherwise.
            if (reqSendRoleInfoBody.getRole().getExtend() != null) {
              roleInfo.setExtend(reqSendRoleInfoBody.getRole().getExtend());
            }
          }

          if (reqSendRoleInfoBody.getUser() != null) {
            roleInfo.setUid(reqSendRoleInfoBody.getUser().getId());
          }
        }

        WyGame.commitRoleInfo(roleInfo);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * 切换账号
     */
    @JavascriptInterface
    public void wySwitchAccount() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!isGamePage()) {
            return;
          }
          // WyGame.switchAccount is called only after the same-origin check, on the UI thread.
          WyGame.switchAccount();
        }
      });

    }

  }

}
