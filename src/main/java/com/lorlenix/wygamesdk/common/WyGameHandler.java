/*
 * Static controller behind the SDK's entry points: it tracks init progress in initState (0 idle or
 * failed, 1 running, 2 done), remembers the current activity, and turns login, logout, payment,
 * role reporting, exit and overlay requests into calls on the init, login dialog, pay dialog,
 * fusion channel, MQTT and HTTP helpers. Results come back through the three ICallBack fields,
 * which update login state and forward to the listeners held on WyGame. A login requested before
 * init finishes is queued in pendingLogin and replayed from initCallback. Overlay views such as
 * the float ball, marquee, popups, test frame and dialogs are kept in static fields, so later
 * calls reuse or remove the same instance.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.ball.TestEnv.TestFrameView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;
import com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo.ResultSendRoleInfoBody;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.fast.OneClickUtils;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.UriParamUtil;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.WyActivityManager;

import okhttp3.ResponseBody;

/**
 * @Description: SDK管理中心私有类，处理SDK功能
 */
public final class WyGameHandler {

    //初始化状态
    public static int initState = 0;
    /**
     * Most recent activity passed to init or doLogin. Deferred work reads it instead of taking an
     * activity argument: the queued login in initCallback, showLoginDialog and the channel login
     * in retryLogin.
     */
    public static Activity currentActivity;
    /**
     * Remembered from init so that doLogin can restart initialization with the same auto
     * switch-login setting after a failed init.
     */
    private static boolean autoSwitchLogin = true;
    /**
     * Set when doLogin is called while init is running or has failed; initCallback.onSuccess
     * clears it and replays doLogin with the saved loginRetry and loginType.
     */
    private static boolean pendingLogin;
    /**
     * True from a successful login callback until logout, retryLogin or a login failure;
     * trackEvent, sendRoleInfo, startPay and showAds refuse to act while it is false.
     */
    private static boolean loggedIn;
    /**
     * Set by logout so that the next doLogin after init goes through retryLogin (switch-account
     * dialog or channel login) instead of the normal type switch.
     */
    private static boolean logoutPending;

    //支付参数
    public static boolean paying;
    /**
     * Extra payment data kept between calls; showDelayedPay acts only while paying is true and
     * this is non-empty, and showPayDialog passes it to the pay dialog.
     */
    public static String payExtra = "";
    //支付框提示
    private static PayDialogFrame payDialogFrame;
    //弹窗
    private static PopupDialogFrame popupDialogFrame;

    //一键登录是否关闭
    public static boolean oneClickDisabled;
    //一键登录初始化重试次数
    private static int fastLoginRetryCount;
    //悬浮球
    private static FloatingView floatingView;
    // 测试悬浮窗
    private static TestFrameView testFrameView;
    //跑马灯
    private static MarqueeFrameView marqueeFrameView;
    //弹窗
    private static PopupFrameView popupFrameView;
    //登录弹窗
    private static LoginViewDialogFrame loginDialogFrame;
    //登录流程标识
    public static boolean loginRetry;
    /**
     * Chooses which WyGame listener payCallback reports to: the coin-pay listener when true, the
     * normal pay listener otherwise.
     */
    public static boolean coinPayMode;
    /**
     * Login type from the last doLogin call, reused when initCallback replays a queued login; "0"
     * means dialog or channel login and "1" visitor login.
     */
    private static String loginType = "0";

    /*
     * 登录结果回调监听器
     */
    public static ICallBack<LoginInfo> loginCallback = new ICallBack<LoginInfo>() {

        // Stores uid and token in SdkConfig and marks the session logged in before the channel
        // login, MQTT subscription and game listener run. The float ball is added only for a
        // non-empty channel number other than "3", and the test frame shows only when environment
        // is "test" and an activity is known.
        @Override
        public void onSuccess(LoginInfo loginInfo) {
            SdkConfig.uid = loginInfo.getUid();
            SdkConfig.token = loginInfo.getToken();
            loggedIn = true;
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) &&
                    !FusionUtil.getInstance().channelNum.equals("3")) {
                addFloatBall();
            }
            FusionUtil.getInstance().fusionLogin();
            if (SdkConfig.mqttEnabled) {
                WyMqttService.subscribe(loginInfo.getUid(), loginInfo.getToken());
            }
            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onSuccess(loginInfo);
            }

            /*
             * 这里记录登录成功的次数
             */
            WyGame.sLoginSuccessTimes++;
            // The counter lives on WyGame and nothing here resets it, so it counts every success
            // in the process; a login followed by a switch-account login logs 2.
            Log.i("WkGameTimes", "登录成功次数: " +
                    WyGame.sLoginSuccessTimes);

            if (null != currentActivity) {
                if (SdkConfig.environment.equals("test")) {
                    WyGameHandler.showTestFrame();
                }
            }

        }

        // A failure clears loggedIn but leaves the SdkConfig uid and token as they were; only
        // clearLoginData empties those.
        @Override
        public void onFail(String msg) {
            loggedIn = false;
            LogUtils.log(msg);
            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onFail(msg);
            }
        }
    };

    //支付结果回调
    public static ICallBack<String> payCallback = new ICallBack<String>() {
        // One callback serves both payment kinds: coinPayMode at the moment the result arrives
        // picks the target listener, and if that listener is null the result is dropped.
        @Override
        public void onSuccess(String msg) {
            if (coinPayMode) {
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onSuccess(msg);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onSuccess(msg);
                }
            }
        }

        @Override
        public void onFail(String msg) {
            if (coinPayMode) {
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onFail(msg);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onFail(msg);
                }
            }
        }
    };

    //SDK初始化回调监听器
    public static ICallBack<String> initCallback = new ICallBack<String>() {
        // Init is marked done (state 2) before the game is notified, so a doLogin called from
        // inside the game's init listener runs at once instead of being queued.
        @Override
        public void onSuccess(String result) {
            initState = 2;
            if (WyGame.sIResultInit != null) {
                WyGame.sIResultInit.onSuccess(result);
            }
            // With pre-init on and a one-click key present, one-click auth starts here, with
            // delayed retries, instead of waiting for a login request.
            if (SdkConfig.oneClickPreInit && !TextUtils.isEmpty(SdkConfig.oneClickKey)) {
                retryFastLogin();
            }
            // The flag is cleared before the replay so a later init success does not repeat the
            // same login. The replay is skipped if a login dialog is already up or no activity was
            // ever given.
            if (pendingLogin) {
                pendingLogin = false;
                if (!LoginViewDialogFrame.isLoginShowing && null != currentActivity) {
                    doLogin(currentActivity, loginRetry, loginType);
                }
            }
            LogUtils.log("初始化成功");
        }

        // Resetting to 0 lets a later init or doLogin start initialization again; the failure text
        // is toasted, logged and forwarded to the game.
        @Override
        public void onFail(String result) {
            initState = 0;
            ToastUtils.show(result);
            LogUtils.log(result);
            if (WyGame.sIResultInit != null) {
                WyGame.sIResultInit.onFail(result);
            }
        }
    };

    //初始化
    protected static void init(String appId, String appKey, Activity activity, boolean autoSwitchLogin) {
        // The activity and switch-login flag are stored even when init is rejected or already
        // running, so later deferred steps use the latest caller.
        currentActivity = activity;
        // The flag is kept for doLogin, which restarts init with it when state is 0.
        WyGameHandler.autoSwitchLogin = autoSwitchLogin;
        // Only state 1 (init running) is rejected; state 0 or 2 runs init again and re-saves the
        // credentials.
        if (initState != 1) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                // The message ends with which values were present: appId "a1" with an empty appKey
                // gives ":true  false". initState is left unchanged, so the call can simply be
                // repeated with correct values.
                String message = ResUtils.getString(ResUtils.getResId("wy_init_parameter_error", "string")) + ":" +
                        (!TextUtils.isEmpty(appId)) + "  " +
                        (!TextUtils.isEmpty(appKey));
                ToastUtils.show(message);
                LogUtils.error("Failed init, passed parameter exception:appId is " +
                        (!TextUtils.isEmpty(appId)) + "  appSecret is " + (!TextUtils.isEmpty(appKey)));
            } else {
                // State 1 is set before InitUtil starts, so a second init or a doLogin during
                // startup waits. The credentials go to SdkConfig and are also persisted through
                // SpUtils under WY_APP_ID and WY_APP_SECRET.
                initState = 1;
                SdkConfig.appId = appId;
                SpUtils.getInstance().put("WY_APP_ID", appId);
                SdkConfig.appSecret = appKey;
                SpUtils.getInstance().put("WY_APP_SECRET", appKey);
                InitUtil.getInstance().onCreate(activity, autoSwitchLogin);
                LogUtils.infoWithTag("WyGameHandler", "init: startActivity");
            }
        } else {
            LogUtils.log("init loading");
        }
    }


    //登录流程方法
    protected static void doLogin(Activity activity, boolean isRetry, String type) {
        // Activity, retry flag and type are stored first so initCallback can replay a queued login
        // with the same arguments.
        currentActivity = activity;
        loginRetry = isRetry;
        loginType = type;
        // State 2 logs in now, 1 queues the request, and 0 queues it and restarts init; any other
        // value only shows a not-initialized toast.
        if (initState == 2) {
            // After a logout the requested type is ignored and retryLogin takes the switch-account
            // or channel path.
            if (logoutPending) {
                retryLogin();
                logoutPending = false;
            } else {
                switch (type) {
                    case "0":
                        // Type "0" opens the SDK login dialog for a non-empty channel number other
                        // than "3" and hands any other channel to the channel's own login.
                        // One-click auth is tried first when a key exists and it is not disabled,
                        // and the dialog opens whether that auth succeeds or fails.
                        if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) &&
                                !FusionUtil.getInstance().channelNum.equals("3")) {
                            if (!TextUtils.isEmpty(SdkConfig.oneClickKey) &&
                                    !oneClickDisabled) {
                                OneClickUtils.getInstance().initAuth(new IResult<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        showLoginDialog("0");
                                    }

                                    @Override
                                    public void onFail(String result) {
                                        showLoginDialog("0");
                                    }
                                });
                            } else {
                                showLoginDialog("0");
                            }
                        } else {
                            FusionUtil.getInstance().fusionLogin(activity);
                        }
                        break;
                    case "1":
                        //游客登录
                        Api.getInstance().visitorLogin(activity);
                        break;
                    // Any type other than "0" or "1" fails at once through the game's login
                    // listener, without touching login state.
                    default:
                        if (WyGame.sIResultLoginInfo != null) {
                            WyGame.sIResultLoginInfo.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                        }
                        break;
                }
            }
        } else if (initState == 1) {
            pendingLogin = true;
            LogUtils.log("wait for initialization to complete");
        } else if (initState == 0) {
            // State 0 means init never ran or failed. Login is queued and init restarted (state 1
            // until it ends, so a second login waits for it), and initCallback finishes the login.
            pendingLogin = true;
            initState = 1;
            //尝试重新初始化
            InitUtil.getInstance().onCreate(activity, autoSwitchLogin);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_un_init", "string")));
        }
    }


    //显示弹窗
    public static void showPopup(int width, int height, String url, boolean shadeClose, boolean isAlpha,
                                 boolean noCloseBtn, String hType, boolean closeAnother) {
        // An empty url does nothing. The first call creates the popup module through
        // PopupFrameView.get(); later calls add to that same instance until removePopup(true)
        // drops it.
        if (!TextUtils.isEmpty(url)) {
            if (popupFrameView == null) {
                popupFrameView = PopupFrameView.get().add(width, height, url,
                        shadeClose, isAlpha, noCloseBtn, hType, closeAnother);
            } else {
                popupFrameView.add(width, height, url, shadeClose, isAlpha, noCloseBtn, hType, closeAnother);
            }
        }
    }

    //移除弹窗
    public static void removePopup(boolean emptyModule) {
        // With emptyModule false the popup is removed but the instance is kept for showPopup to
        // reuse; true also drops the reference, so the next popup builds a new module.
        if (null != popupFrameView) {
            popupFrameView.remove(emptyModule);
            if (emptyModule) {
                popupFrameView = null;
            }
        }
    }

    //展示弹窗
    public static void showPopupDialog(Activity activity, int width, int height, String url, boolean shadeClose, boolean isAlpha,
                                        boolean noCloseBtn, String hType, String onClickUrl, IResult<String> onClickListener) {
        // A new dialog frame is created on each call, and the float ball is hidden and flagged off
        // while it is up; removePopupDialog turns both back on.
        popupDialogFrame = new PopupDialogFrame();
        popupDialogFrame.showPopupDialog(activity, width, height, url, shadeClose, isAlpha, noCloseBtn, hType,
                false, onClickUrl, onClickListener);
        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    //移除弹窗
    public static void removePopupDialog() {
        // With no dialog open, this still re-enables the float ball flag and shows the ball.
        if (popupDialogFrame != null) {
            popupDialogFrame.onRemove();
            popupDialogFrame = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBall();
    }

    //跑马灯
    public static void showMarquee(Context context, String height, String delayTime, String infinite, String text,
                                   String textColor, String fontSize, String displayType, String bgColor,
                                   boolean isTop, String bgPic, String bgPicType) {
        // Same reuse pattern as showPopup: one MarqueeFrameView is created on first use and later
        // marquees go to it through add.
        if (marqueeFrameView == null) {
            marqueeFrameView = MarqueeFrameView.get().add(context, height, delayTime, infinite, text,
                    textColor, fontSize, displayType, bgColor, isTop, bgPic, bgPicType);
        } else {
            marqueeFrameView.add(context, height, delayTime, infinite, text, textColor,
                    fontSize, displayType, bgColor, isTop, bgPic, bgPicType);
        }
    }

    //移除跑马灯
    public static void removeMarquee(boolean emptyModule) {
        // remove() runs in both cases; only emptyModule true discards the instance, so
        // removeMarquee(false) followed by showMarquee reuses it.
        if (null != marqueeFrameView) {
            marqueeFrameView.remove();
            if (emptyModule) {
                marqueeFrameView = null;
            }
        }
    }

    //退出游戏
    protected static void confirmExit(Activity activity) {
        // For channel "3" or an empty channel number, exit goes straight to the fusion layer with
        // no confirmation dialog.
        String TYPE_WANYU = "3";
        if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) &&
                !FusionUtil.getInstance().channelNum.equals(TYPE_WANYU)) {
            CommonDialog myDialog = new CommonDialog(activity, true,
                    ResUtils.getResId("wy_my_dialog", "style"),
                    ResUtils.getString(ResUtils.getResId("wy_are_you_sure_quit_game", "string")),
                    new CommonDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // On confirm, a record with the current time in milliseconds is saved
                            // first. The teardown runs only if the game registered an exit
                            // listener; otherwise confirming just closes the dialog. The game's
                            // listener runs before the float ball, channel, MQTT and activities
                            // are torn down. killProcess ends the process, so the dismiss below is
                            // reached only when that path was not taken.
                            if (confirm) {
                                AppInfoUtil.saveRecord("", String.valueOf(System.currentTimeMillis()));
                                if (WyGame.sOnExitListener != null) {
                                    WyGame.sOnExitListener.onExit();
                                    removeFloatBall();
                                    FusionUtil.getInstance().exitGame(activity);
                                    WyMqttService.getInstance().disconnect();
                                    WyActivityManager.getInstance().appExit(ResUtils.getContext());
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }
                            dialog.dismiss();
                        }
                    }).setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm", "string")))
                    .setNegativeButton(ResUtils.getString(ResUtils.getResId("wy_game_cancel", "string")))
                    .setTitle(ResUtils.getString(ResUtils.getResId("wy_warm_prompt", "string")));
            myDialog.show();
        } else {
            FusionUtil.getInstance().exitGame(activity);
        }
    }

    //渠道登录
    protected static void fusionLogin(String fusionSource, String appId, String openId, String accessToken) {
        // Forwards the channel login credentials unchanged to Api.fusionLogin; nothing is checked
        // here.
        Api.getInstance().fusionLogin(fusionSource, appId, openId, accessToken);
    }

    //登录后上报数据
    protected static void trackEvent(String event, String arg1, String arg2, String arg3, String arg4) {
        // While no user is logged in, events are dropped with no toast or log.
        if (loggedIn) {
            AppInfoUtil.trackEvent(event, arg1, arg2, arg3, arg4);
        }
    }

    //上报广告数据
    protected static void reportData(String placement, String load, String click, String reward, String thirdKey) {
        // The caller gets no result; a missing body or a status other than "ok" is only logged as
        // an error.
        RetrofitUtils.getInstance().adView(RequestParamsBuilder.getInstance().buildAdViewParams(placement, load, click, reward, thirdKey),
                new WyObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);
                        ResultPublicBody result = getBody(ResultPublicBody.class);
                        if (result == null || !"ok".equals(result.getStatus())) {
                            LogUtils.error("广告数据上报失败");
                        }
                    }
                });
    }

    //显示登录结果接口回调
    public static void onLoginResult(boolean isSuccess, AccountInfo accountInfo, String msg) {
        // Whatever the outcome, the login dialog is removed and the float ball restored first.
        // isLoginShowing is cleared at the end so showLoginDialog can open again.
        if (loginDialogFrame != null) {
            loginDialogFrame.onRemove();
            loginDialogFrame = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBall();
        // A result reaches loginCallback only when the flow is allowed, this is not a retry and a
        // dialog was showing, and a failure with an empty message is not reported. Otherwise the
        // result is dropped and allowLoginFlow is set back to true for the next attempt.
        if (LoginViewDialogFrame.allowLoginFlow && !loginRetry) {
            if (LoginViewDialogFrame.isLoginShowing) {
                if (isSuccess) {
                    notifyLoginSuccess(accountInfo);
                } else if (!TextUtils.isEmpty(msg)) {
                    if (loginCallback != null)
                        loginCallback.onFail(msg);
                }
            }
        } else {
            LoginViewDialogFrame.allowLoginFlow = true;
        }
        LoginViewDialogFrame.isLoginShowing = false;
    }

    //登录结果通知
    private static void notifyLoginSuccess(AccountInfo accountInfo) {
        // A null account is ignored, so a success without account data fires no callback; the
        // LoginInfo built here carries only uid and token.
        if (loginCallback != null && accountInfo != null) {
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            loginCallback.onSuccess(loginInfo);
        }
    }

    //清除登录数据
    private static void clearLoginData() {
        // Empties token, loginData and uid in SdkConfig; logout and retryLogin call this, while a
        // failed login leaves them as they were.
        SdkConfig.token = "";
        SdkConfig.loginData = "";
        SdkConfig.uid = "";
    }

    //一键登录初始化，失败时重试
    private static void retryFastLogin() {
        OneClickUtils.getInstance().initAuth(new IResult<String>() {
            @Override
            public void onSuccess(String obj) {

            }

            @Override
            public void onFail(String errorMsg) {
                // The count rises on each failure. Failures 1 to 3 schedule another attempt, and
                // the 4th gives 4 > 3, resets the count to 0 and stops, so there are four attempts
                // in all. A success leaves the count as it is.
                fastLoginRetryCount++;
                if (fastLoginRetryCount > 3) {
                    fastLoginRetryCount = 0;
                } else {
                    // The no-argument Handler posts to the Looper of the thread running this
                    // failure callback, and the retry runs there one second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.error("fast login init:重试" + fastLoginRetryCount + "次");
                            retryFastLogin();
                        }
                    }, 1000);
                }
            }
        });
    }

    //获取微信API
    public static IWXAPI getWxApi() {
        // A missing in-memory app id is loaded from SpUtils key "wxAppId" and cached in SdkConfig;
        // null is returned only when neither source has one.
        if (TextUtils.isEmpty(SdkConfig.wxAppId)) {
            if (TextUtils.isEmpty(SpUtils.getInstance().getString("wxAppId"))) {
                return null;
            } else {
                SdkConfig.wxAppId = SpUtils.getInstance().getString("wxAppId");
            }
        }
        // A fresh IWXAPI is created and registered on every call rather than cached.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(ResUtils.getContext(), SdkConfig.wxAppId, false);
        wxApi.registerApp(SdkConfig.wxAppId);
        return wxApi;
    }

    //显示登录提示框
    private static void showLoginDialog(String type) {
        // isLoginShowing lets only one login dialog open at a time, and a second request just
        // toasts. The flag is set here before showing and cleared by onLoginResult. The type picks
        // the mode: "0" from doLogin, "1" to "4" from the wrappers below.
        if (!LoginViewDialogFrame.isLoginShowing) {
            LoginViewDialogFrame.isLoginShowing = true;
            if (loginDialogFrame != null) {
                loginDialogFrame = null;
            }
            loginDialogFrame = LoginViewDialogFrame.get();
            loginDialogFrame.show(currentActivity, type);
            InitUtil.isShowFloatBall = false;
            hideFloatBall();
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_logging_please_retry", "string")));
        }
    }

    /**
     * Each wrapper opens the shared login dialog in its own mode and is refused while any login
     * dialog is showing.
     */
    public static void startRealName() {
        showLoginDialog("4");
    }

    public static void startBindPhone() {
        showLoginDialog("3");
    }

    public static void startChangePwd() {
        showLoginDialog("2");
    }

    private static void startSwitchAccount() {
        showLoginDialog("1");
    }

    //重新登录
    protected static void retryLogin() {
        // Auto-login is switched off first. After logout, which already cleared the session, only
        // MQTT is disconnected before the dialog or channel login is chosen. Otherwise a live
        // session is torn down first, and with no session only a please-login toast is shown.
        SdkConfig.autoLogin = false;
        if (logoutPending) {
            logoutPending = false;
            WyMqttService.getInstance().disconnect();
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) &&
                    !FusionUtil.getInstance().channelNum.equals("3")) {
                startSwitchAccount();
            } else {
                FusionUtil.getInstance().fusionLogin(currentActivity);
            }
            if (!TextUtils.isEmpty(SdkConfig.oneClickKey)) {
                // With a one-click key, accelerateLogin(5000) is called after the dialog or
                // channel login is launched.
                OneClickUtils.getInstance().accelerateLogin(5000);
            }
        } else {
            if (loggedIn) {
                loggedIn = false;
                clearLoginData();
                WyMqttService.getInstance().disconnect();
                if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) &&
                        !FusionUtil.getInstance().channelNum.equals("3")) {
                    startSwitchAccount();
                } else {
                    FusionUtil.getInstance().fusionLogin(currentActivity);
                }
                if (!TextUtils.isEmpty(SdkConfig.oneClickKey)) {
                    OneClickUtils.getInstance().accelerateLogin(5000);
                }
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_please_login_first", "string")));
            }
        }
    }

    //通知状态
    public static void notifyFloatBall(String title, String msg) {
        // Does nothing until a login success has added the float ball, or after removeFloatBall.
        if (null != floatingView) {
            floatingView.floatBallNotification(title, msg);
        }
    }

    //显示悬浮窗
    public static void showFloatBall() {
        // Shows the ball only if it exists and SdkConfig does not hide it, so closing a dialog
        // never reveals a ball hidden by config.
        if (!SdkConfig.floatBallHidden && null != floatingView) {
            floatingView.setVisibility(true);
        }
    }

    //添加悬浮窗
    private static void addFloatBall() {
        // Called on each login success. The first call creates the view and later calls re-add the
        // same instance instead of creating another.
        if (SdkConfig.floatBallHidden) {
            return;
        }
        if (floatingView == null) {
            floatingView = FloatingView.get().add();
        } else {
            floatingView.add();
        }
    }

    //隐藏悬浮窗
    public static void hideFloatBall() {
        // Hiding keeps the instance for showFloatBall; removeFloatBall discards it.
        if (null != floatingView) {
            floatingView.setVisibility(false);
        }
    }

    //移除悬浮窗
    public static void removeFloatBall() {
        if (null != floatingView) {
            floatingView.remove();
            floatingView = null;
        }
    }

    //用户注销
    protected static void logout() {
        // logoutPending makes the next doLogin go through retryLogin. The session is cleared and
        // the float ball hidden but not removed, so the next login success re-adds the same
        // instance.
        if (loggedIn) {
            loggedIn = false;
            logoutPending = true;
            clearLoginData();
            WyMqttService.getInstance().disconnect();
            hideFloatBall();
            FusionUtil.getInstance().fusionLogout();
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_please_login_exit", "string")));
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_please_login_first", "string")));
        }
    }

    //显示测试窗
    public static void showTestFrame() {
        // A second call re-adds the existing test frame instead of creating another;
        // removeTestFrame discards it.
        if (testFrameView == null) {
            testFrameView = TestFrameView.get().add();
        } else {
            testFrameView.add();
        }
    }

    //移除测试窗
    public static void removeTestFrame() {
        if (null != testFrameView) {
            testFrameView.remove();
            testFrameView = null;
        }
    }

    //上传角色
    protected static void sendRoleInfo(RoleInfo roleInfo) {
        // Empty or "0" fields are only logged; the report is still sent if the user is logged in.
        if (TextUtils.isEmpty(roleInfo.getGameServerId()) || TextUtils.isEmpty(roleInfo.getRoleLev())
                || TextUtils.isEmpty(roleInfo.getRoleName()) || TextUtils.isEmpty(roleInfo.getUid())
                || TextUtils.isEmpty(roleInfo.getRoleId()) || roleInfo.getGameServerId().equals("0")
                || roleInfo.getRoleLev().equals("0") || roleInfo.getUid().equals("0") || roleInfo.getRoleId().equals("0")) {
            LogUtils.log("角色上报接口参数异常");
        }
        if (roleInfo.getIsCreateRole() != null && roleInfo.getIsCreateRole().equals("1")) {
            LogUtils.log("创角");
        }
        if (loggedIn) {
            RetrofitUtils.getInstance().sendRoleInfo(RequestParamsBuilder.getInstance().buildRoleInfoParams(roleInfo),
                    new WyObserver<ResponseBody>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {
                        ResultSendRoleInfoBody result = getBody(ResultSendRoleInfoBody.class);
                        // On status "ok", the role goes to the channel for any non-empty channel
                        // number, including "3". In the test environment a summary is kept in
                        // SdkConfig.testRoleInfo, for example "name:Hero; id:42; Lev:10". Parsing
                        // exceptions are printed and otherwise ignored.
                        if (null != result) {
                            if (result.getStatus().equals("ok")) {
                                //角色上报成功
                                if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum)) {
                                    FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                                }
                                if (SdkConfig.environment.equals("test")) {
                                    SdkConfig.testRoleInfo = "name:" + roleInfo.getRoleName() + "; id:" + roleInfo.getRoleId() +
                                            "; Lev:" + roleInfo.getRoleLev();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_please_login_first", "string")));
        }
    }

    //发起支付
    protected static void startPay(Activity activity, PaymentInfo paymentInfo, boolean isCoin) {
        // The amount check runs before the login and paying checks, so a non-numeric amount fails
        // through payCallback even when logged out.
        if (!ResUtils.isNumber(paymentInfo.getOrderAmount())) {
            if (payCallback != null) {
                payCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_fill_in_completely", "string")));
                LogUtils.log("pay fail:The amount is not a number");
            }
            return;
        }
        // Refused while paying is true, which this method does not set. A non-empty channel number
        // other than "3" opens the SDK pay dialog; any other channel pays through the fusion
        // layer.
        if (loggedIn && !paying) {
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) &&
                    !FusionUtil.getInstance().channelNum.equals("3")) {
                showPayDialog(activity, paymentInfo, isCoin);
            } else {
                FusionUtil.getInstance().fusionPayAction(activity, paymentInfo);
            }
        } else {
            // When both block, the paying message takes priority over the please-login message.
            ToastUtils.show(ResUtils.getString(ResUtils.getResId(
                    paying ? "wy_paying_please_retry" : "wy_please_login_first", "string")));
        }
    }

    //显示支付框
    private static void showPayDialog(Activity activity, PaymentInfo paymentInfo, boolean isCoin) {
        // An open pay dialog is removed first; removePayDialog shows the float ball again, and the
        // lines below hide it once more.
        if (payDialogFrame != null) {
            removePayDialog();
            payDialogFrame = null;
        }
        payDialogFrame = PayDialogFrame.get();
        payDialogFrame.showPayDialog(activity, paymentInfo, payExtra, isCoin);
        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    //移除支付框
    public static void removePayDialog() {
        // Even with no pay dialog open, this re-enables the float ball flag and shows the ball.
        if (payDialogFrame != null) {
            payDialogFrame.onRemove();
            payDialogFrame = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBall();
    }

    //发起支付
    protected static void fusionPay(String sdk, PaymentInfo paymentInfo) {
        Api.getInstance().fusionPay(sdk, paymentInfo);
    }

    //延迟显示支付框
    public static void showDelayedPay(Activity activity, boolean isUseH5Pay) {
        // Acts only while a payment is in progress with stored payExtra; after 700 ms it reopens
        // the pay dialog with null payment info, so the dialog gets only payExtra.
        if (paying && !TextUtils.isEmpty(payExtra)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPayDialog(activity, null, isUseH5Pay);
                }
            }, 700);
        }
    }

    // 显示广告回调
    public static void showAds(Activity activity, String adsId, String adType) {
        // Without a login, the ads request is not sent and the game's ads listener gets a
        // please-login failure.
        if (loggedIn) {
            FusionUtil.getInstance().fusionShowAds(activity, adsId, adType);
        } else {
            if (WyGame.sShowAdsListener != null) {
                WyGame.sShowAdsListener.onFail(ResUtils.getString(ResUtils.getResId("wy_please_login_first", "string")));
            }
        }
    }

    //解析链接参数并显示或关闭弹窗
    public static void openPopupUrl(String url) {
        // The url's query carries the popup settings. For is_alpha and close_button only "1" means
        // true, and "landscape" is passed through unchanged as hType.
        Uri uri = Uri.parse(url);
        String pageUrl = UriParamUtil.getQueryParam(uri, "url");   //地址
        String action = UriParamUtil.getQueryParam(uri, "action");  //动作
        String hType = UriParamUtil.getQueryParam(uri, "landscape");  //方向
        boolean isAlpha = UriParamUtil.getQueryParam(uri, "is_alpha").equals("1");//透明
        boolean noClose = UriParamUtil.getQueryParam(uri, "close_button").equals("1"); //没有关闭按钮
        // Close removes the popup but keeps the module instance, so the next popup url reuses it.
        if (action.equals("close")) {
            removePopup(false);
        } else {
            int width = 0, height;
            // Sizes are given in dp and converted to px, with an empty value meaning 0. Width is
            // parsed first: width "300" with height "abc" keeps dpToPx(300) and sets height 0,
            // while a bad width leaves both at 0.
            try {
                width = TextUtils.isEmpty(UriParamUtil.getQueryParam(uri, "width")) ? 0 : AppInfoUtil.dpToPx(Integer.parseInt(UriParamUtil.getQueryParam(uri, "width")));
                height = TextUtils.isEmpty(UriParamUtil.getQueryParam(uri, "height")) ? 0 : AppInfoUtil.dpToPx(Integer.parseInt(UriParamUtil.getQueryParam(uri, "height")));
            } catch (Exception e) {
                height = 0;
                LogUtils.error("popup宽度异常，重置为0");
            }
            // Only the value "1" turns these on; an absent or other value means false.
            boolean shadeClose = TextUtils.isEmpty(UriParamUtil.getQueryParam(uri, "shade_close")) ? false : UriParamUtil.getQueryParam(uri, "shade_close").equals("1");//Bg点击
            boolean closeAnother = TextUtils.isEmpty(UriParamUtil.getQueryParam(uri, "close_docker")) ? false : UriParamUtil.getQueryParam(uri, "close_docker").equals("1");//是否互斥
            // A link with no page url shows nothing, and the page url is passed through
            // ResUtils.resolveUrl before showing.
            if (!TextUtils.isEmpty(pageUrl)) {
                showPopup(width, height, ResUtils.resolveUrl(pageUrl), shadeClose, isAlpha, noClose, hType, closeAnother);
            }
        }
    }
}
