/*
 * Hosts a game's web front end in an AgentWeb view and bridges it to the WyGame SDK. onCreate
 * reads credentials from a bundled JSON config and initializes WyGame; on success it starts login,
 * whose callback builds an entry URL from gid, uid and token and hands it to getUrl. getUrl
 * creates the web view on first use and reuses it afterwards. The page calls back through the
 * registered JavaScript object into goLogin and goPay, which turn JSON strings into SDK role and
 * payment objects. Lifecycle and result callbacks are forwarded to WyGame, and leaving takes a
 * double back press.
 */
package com.ixnetia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.ixnetia.initmanager.AndroidInterfaceWeb;
import com.ixnetia.initmanager.Utils.GetJsonDataUtil;
import com.ixnetia.initmanager.Utils.GsonUtils;
import com.ixnetia.initmanager.widget.WebLayout;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback the JavaScript bridge object calls into, so the page's role and payment
 * requests arrive at goLogin and goPay.
 */
public class BaseWebActivity extends Activity implements AndroidInterfaceWeb.WebJsInterfaceCallback {
    public static final String TAG = "示例SDK";
    /**
     * 退出时间
     */
    private long exitTime = 0;
    /**
     * 父布局
     */
    private LinearLayout mLinearLayout;
    /**
     * AgentWeb
     */
    protected AgentWeb mAgentWeb;
    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * Json数据存储
     */
    private String json;
    /**
     * Json数据解析
     */
    private String appId, appSecret,
            serviceSecret, gid;
    private int age = 0;
    private String idcard = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content view is installed, which is why it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_web);
        mLinearLayout = (LinearLayout) findViewById(R.id.container);
        // WyGame receives the activity first; the credentials below are parsed from the config
        // text read on the next line and must be set before WyGame.init uses appId and appSecret.
        WyGame.onCreate(mActivity);
        //读取Json数据
        json = GetJsonDataUtil.getJson(mActivity, "Parameter_config.json");
        appId = GsonUtils.getValue(json, "appId");
        appSecret = GsonUtils.getValue(json, "appSecret");
        serviceSecret = GsonUtils.getValue(json, "serviceSecret");
        // gid is later spliced into the login entry URL built in getLogin.
        gid = GsonUtils.getValue(json, "gid");

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**
         * 初始化数据 appId  appSecret
         */
        WyGame.init(appId, appSecret, mActivity, true, new IResult<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "初始化成功: appId：" + appId);
                // Login starts only after init succeeds; iResult is a field initializer, so it
                // already exists here even though it is declared below onCreate.
                WyGame.login(BaseWebActivity.this.mActivity, iResult);
                // 注销接口
                WyGame.setSwitchAccountListener(new SwitchAccountListener() {
                    @Override
                    public void onLogout() {
                        // Registered only once init has succeeded; on logout getUrl receives an
                        // empty string in place of the login entry URL and reuses the existing web
                        // view if one was created.
                        getUrl("");
                    }
                });
            }
            @Override
            public void onFail(String msg) {
                Log.e(TAG, "初始化失败" + msg);
            }
        });
    }

    /**
     * 登录结果
     */
    private final IResult<LoginInfo> iResult = new IResult<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo loginInfo) {
            // uid and token are kept in fields and passed to getLogin, which places them in the
            // entry URL's query string.
            uid = loginInfo.getUid();
            token = loginInfo.getToken();
            Log.d(TAG, "login onSuccess: uid:" + uid);
            getLogin(uid, token);
        }

        @Override
        public void onFail(String msg) {
            // A failed login only logs; getUrl is never reached, so no web view is created.
            Log.d(TAG, "onFail: " + msg);
        }
    };

    private String token;
    private String uid;
    private String URL;

    /**
     * 跳转登录逻辑页
     */
    private void getLogin(String uid, String token) {
        // Built by plain string concatenation; for gid 12, uid 345 and token abc the URL ends in
        // /gid/12/?id=345&token=abc.
        URL = "https://issue.portal.example/sdk/game/aid/964/gid/" + gid + "/?id=" + uid + "&token=" + token;
        Log.d(TAG, "调用登录 -> 调用方法：getLogin() entryURL -> " + URL);
        getUrl(URL);
    }

    /**
     * 获取URL(登录id.token、登出、切换账号、进入游戏)
     */
    private void getUrl(String URL) {
        // The web view is built lazily on the first call and reused afterwards, so the first URL
        // goes through AgentWeb's go() and later ones through loadUrl on the same WebView.
        if (mAgentWeb == null) {
            // Attaches the web view full-size inside the layout's container and wires in the two
            // clients defined below, with the error page layout shown when the main frame fails to
            // load.
            mAgentWeb = AgentWeb.with(mActivity)
                    .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setWebLayout(new WebLayout(BaseWebActivity.this))
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                    .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                    .createAgentWeb()
                    .ready()
                    .go(URL);

            // Lets the page start audio or video without a user tap; WebView requires a gesture by
            // default.
            mAgentWeb.getWebCreator().getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);
            // The JavaScript bridge is registered only here, once; because the WebView is reused,
            // it stays available to every page loaded later through loadUrl.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("slifeJsAgent", new AndroidInterfaceWeb(mAgentWeb, mActivity, BaseWebActivity.this));
        } else {
            //WebView 已创建，直接加载
            mAgentWeb.getWebCreator().getWebView().loadUrl(URL);
        }
    }


    /**
     * 提交角色信息
     */
    @Override
    public void goLogin(String roleInfo) {
        Log.d(TAG, "上传角色信息：" + roleInfo);
        try {
            // Keys are named after the RoleInfo setters; getString throws JSONException on any
            // missing key, so one absent field skips commitRoleInfo entirely and only prints a
            // stack trace.
            JSONObject json = new JSONObject(roleInfo);
            RoleInfo wyRoleInfo = new RoleInfo();
            wyRoleInfo.setUid(json.getString("setUid"));                   //用户id
            wyRoleInfo.setGameServerId(json.getString("setGameServerId")); //服务器id
            wyRoleInfo.setRoleLev(json.getString("setRoleLev"));
            wyRoleInfo.setRoleName(json.getString("setRoleName"));
            wyRoleInfo.setRoleId(json.getString("setRoleId"));  //角色id
            WyGame.commitRoleInfo(wyRoleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goPay(String json) {
        Log.e(TAG, "gopay：" + json);
        try {
            // Same key convention as goLogin; any missing key throws before pay is reached and
            // lands in the catch, which shows the payment-failed toast looked up by resource name.
            JSONObject jsonObject = new JSONObject(json);
            PaymentInfo paymentInfo = new PaymentInfo();
            paymentInfo.setServerId(jsonObject.getString("setServerId"));//区服id
            paymentInfo.setSubject(jsonObject.getString("setSubject"));//商品名称
            paymentInfo.setSubjectId(jsonObject.getString("setSubjectId"));//商品id
            paymentInfo.setRoleId(jsonObject.getString("setRoleId"));//角色id
            paymentInfo.setRoleLevel(jsonObject.getString("setRoleLevel"));//角色等级
            paymentInfo.setRoleName(jsonObject.getString("setRoleName"));//角色名称
            paymentInfo.setCpBillNo(jsonObject.getString("setCpBillNo"));//订单号
            paymentInfo.setOrderAmount(jsonObject.getString("setOrderAmount"));//金额
            paymentInfo.setUid(jsonObject.getString("setUid"));//用户id
            paymentInfo.setExtraInfo(jsonObject.getString("setCpBillNo"));

            Log.d(TAG, "goPay: paymentInfo -> " + paymentInfo.toString());


            // The pay call is moved to the UI thread, since this callback may arrive on another
            // thread; runOnUiThread runs it at once if already on that thread and posts it
            // otherwise.
            BaseWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WyGame.pay(BaseWebActivity.this, paymentInfo, new IResult<String>() {
                        @Override
                        public void onSuccess(String orderId) {
                            // Payment outcomes are only logged; nothing is reported back to the
                            // page.
                            Log.d(TAG, "onSuccess: 支付成功");
                        }

                        @Override
                        public void onFail(String msg) {
                            Log.d(TAG, "onSuccess: 支付失败");
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "解析失败");
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")));
        }
    }


    /**
     * webView客户端
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }
    };

    /**
     * WebChromeClient
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * 退出游戏
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two-press exit: a press more than 2000 ms after exitTime shows the hint and records
            // now, a press within 2000 ms exits. With exitTime 10000, a press at 11500 exits while
            // one at 12500 hints again; exitTime starts at 0, so the first press always hints.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Exit is delegated to WyGame; the activity is finished and the process ended only
                // when its onExit callback fires.
                WyGame.exit(mActivity, new OnExitListener() {
                    @Override
                    public void onExit() {
                        mActivity.finish();
                        System.exit(0);
                    }
                });
            }
        }
        // Back presses also reach the default handling here; onBackPressed is overridden empty, so
        // that path does not close the activity.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * This and the following overrides through onWindowFocusChanged each call super first and then
     * forward the same event to WyGame.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WyGame.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WyGame.onResume(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WyGame.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WyGame.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WyGame.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WyGame.onDestroy(this);
        // The web view exists only if getUrl has run, which takes a successful login or a logout
        // event, hence the null check.
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().destroy();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WyGame.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WyGame.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WyGame.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WyGame.onWindowFocusChanged(this, hasFocus);
    }

    /**
     * Kept empty so default back handling neither finishes the activity nor navigates the web view
     * back; leaving goes only through the two-press path in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        //返回键不做处理，退出由 onKeyDown 负责
    }
}
