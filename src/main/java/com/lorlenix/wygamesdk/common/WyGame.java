/*
 * Static entry point that the game calls for init, login, payment, ads, account actions and
 * Activity lifecycle forwarding. Most calls store the caller's callback in a public static field,
 * which overwrites any earlier one, and then hand the work to WyGameHandler, FusionUtil or
 * InitUtil, which report results through those fields. onCreate must run before init and onResume
 * before login. Each sets a flag that this class never clears. onStop and onResume track whether
 * the app is in the foreground, so that background time unsubscribes WyMqttService and records
 * switch times. login, pay and switchAccount refuse calls made off the main thread and show a
 * toast instead.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.app.WyApplication;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.RegisterAccountListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.WyActivityManager;

public class WyGame {

    /**
     * Set only by onCreate and checked by both init overloads. It is never reset to false here.
     */
    private static boolean       isOnCreate;
    /**
     * Set only by onResume and checked by both login overloads.
     */
    private static boolean       isOnResume;
    /**
     * Counts login calls that passed every check. It is used only in log text.
     */
    private static int           sInvokeLoginTimes;
    public static  int           sLoginSuccessTimes;
    /**
     * Starts true, so the first onResume skips the resubscribe. onStop then sets it from
     * ResUtils.isAppForeground.
     */
    public static  boolean       isForeground = true;
    /**
     * Checked first by getWyApi. When it is null, getWyApi asks WyGameHandler instead.
     */
    public static  IWXAPI        iwxapi;
    /**
     * Shared by both init overloads and counts the deferred attempts. It returns to 0 only when
     * the retries run out; a call that finds the OAID ready leaves it unchanged.
     */
    private static int           oaidRetryCount;
    public static  OnExitListener         sOnExitListener;
    public static  RegisterAccountListener sRegisterAccountListener;
    public static  SwitchAccountListener  sSwitchAccountListener;
    /**
     * Each callback field holds one listener per kind. A new call replaces the previous listener
     * before any pending result arrives.
     */
    public static IResult<LoginInfo> sIResultLoginInfo;
    public static IResult<String>    sIResultInit;
    public static IResult<String>    sIResultPay;
    public static IResult<String>    sIResultCoinPay;
    public static IResult<RealNameInfo>    sIResultRealName;
    public static IResult<String>    sIResultFusionPay;
    public static IResult<LoginInfo> sIResultFusionSdkLogin;
    public static IResult<String>    sShowAdsListener;

    /**
     * SDK初始化接口
     *
     * @param wyAppId 游戏应用id
     * @param wyAppKey 游戏应用key
     * @param activity 主Activity
     * @param iResult 初始化接口回调监听
     */
    public static void init(final String wyAppId, final String wyAppKey, final Activity activity,
            IResult<String> iResult) {
        // Without a prior onCreate, init only shows a toast and writes a log, and the callback is
        // never called.
        if (isOnCreate) {
            if (activity == null) {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_init_parameter_error",
                        "string")));
                return;
            }
            LogUtils.log("init: " + activity.toString());
            // Stored before the OAID wait, so the field already holds this callback while init is
            // deferred.
            sIResultInit = iResult;
            //OAID 未就绪时延迟重试，最多 3 次
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 (API Q) and later, init waits when OAID is unsupported or empty.
                // Trace: calls 1 to 3 raise the count to 1, 2 and 3 and each repost after 500 ms.
                // The fourth call sees 4, resets the count to 0 and goes on, so the delay is at
                // most about 1.5 s.
                if (!(WyApplication.isSupportOaid() && !TextUtils.isEmpty(WyApplication.getOaid()))) {
                    oaidRetryCount++;
                    if (oaidRetryCount <= 3) {
                        //延时
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                init(wyAppId, wyAppKey, activity, iResult);
                            }
                        }, 500);
                        return;
                    }
                    oaidRetryCount = 0;
                }
            }
            // This overload always passes true as the switch-account flag. The other overload
            // passes the caller's own value.
            WyGameHandler.init(wyAppId, wyAppKey, activity, true);
        } else {
            String s = "接入错误，WyGame.onCreate()方法未调用";
            ToastUtils.showLong(s);
            LogUtils.log(s);
        }
    }

    /**
     * SDK登录接口
     *
     * @param activity 登陆界面上下文
     * @param oneClick
     * @param loginType 为空时按 "0" 处理
     * @param iResult 回调
     */
    public static void login(final Activity activity, final boolean oneClick, String loginType, IResult<LoginInfo> iResult) {
        // Without a prior onResume, login only shows a toast and writes a log, and the callback is
        // left unset.
        if(isOnResume) {
            if(activity == null) {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error",
                        "string")));
                return;
            }
            // Calls from other threads get a toast and return without storing the callback.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                sInvokeLoginTimes++;
                LogUtils.log("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString());
                // Replaced before doLogin, so a login result goes to the most recent caller.
                sIResultLoginInfo = iResult;
                // A null or empty loginType becomes "0", which matches the two-argument overload.
                if(TextUtils.isEmpty(loginType)) {
                    loginType = "0";
                }
                WyGameHandler.doLogin(activity, oneClick, loginType);
            } else {
                ToastUtils.show("未在主线程调用接口");
            }
        } else {
            ToastUtils.showLong("WyGame.onResume()接口未调用");
            LogUtils.log("接入错误，WyGame.onResume()接口未调用");
        }

    }

    /**
     * SDK登录接口
     *
     * @param iResult       登录接口回调监听（LoginInfo 登录信息）
     */
    public static void login(final Activity activity, IResult<LoginInfo> iResult) {
        // Same preconditions as the four-argument login. It always passes oneClick false and
        // loginType "0".
        if(isOnResume) {
            if(activity == null) {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error",
                        "string")));
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                //跟踪登录方法的调用次数
                sInvokeLoginTimes++;
                LogUtils.log("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString());
                sIResultLoginInfo = iResult;
                WyGameHandler.doLogin(activity, false, "0");
            } else {
                ToastUtils.show("未在主线程调用接口");
            }
        } else {
            ToastUtils.showLong("WyGame.onResume()接口未调用");
            LogUtils.log("接入错误，WyGame.onResume()接口未调用");
        }

    }


    /**
     * SDK初始化接口
     * @param wyAppId
     * @param wyAppKey
     * @param activity
     * @param isSwitchAccount
     * @param iResult
     */
    public static void init(final String wyAppId, final String wyAppKey, final Activity activity, final boolean isSwitchAccount, IResult<String> iResult) {
        // Same OAID wait as the other init, but it passes the caller's switch-account flag through
        // on each retry. It shares the oaidRetryCount counter with the other overload.
        if (isOnCreate) {
            if (activity == null) {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_init_parameter_error",
                        "string")));
                return;
            }
            LogUtils.log("init: " + activity.toString());
            sIResultInit = iResult;
            //OAID 未就绪时延迟重试，最多 3 次
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!(WyApplication.isSupportOaid() && !TextUtils.isEmpty(WyApplication.getOaid()))) {
                    oaidRetryCount++;
                    if (oaidRetryCount <= 3) {
                        //延时
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                init(wyAppId, wyAppKey, activity, isSwitchAccount, iResult);
                            }
                        }, 500);
                        return;
                    }
                    oaidRetryCount = 0;
                }
            }
            WyGameHandler.init(wyAppId, wyAppKey, activity, isSwitchAccount);
        } else {
            String s = "接入错误，WyGame.onCreate()方法未调用";
            ToastUtils.showLong(s);
            LogUtils.log(s);
        }
    }

    /**
     * 支付
     *
     * @param activity       当前的Activity
     * @param paymentInfo 支付信息
     * @param iResult       支付结果回调
     */
    public static void pay(final Activity activity, PaymentInfo paymentInfo, IResult<String> iResult) {
        LogUtils.log("pay");
        // A fast repeat click returns silently, without calling the callback.
        if (ResUtils.isFastClick()) {
            return;
        }
        if (activity == null) {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_create_order_parameter_error",
                    "string")));
            return;
        }
        // paymentInfo and its uid must not be null, because getUid().equals is called directly. A
        // uid that differs from the logged-in SdkConfig.uid stops the payment with a toast.
        if (!paymentInfo.getUid().equals(SdkConfig.uid)) {
            ToastUtils.showLong(ResUtils.getString(ResUtils.getResId("wy_pay_parameter_error",
                    "string")));
            LogUtils.log("支付参数uid异常");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sIResultPay = iResult;
            // false selects normal payment. h5CoinPay passes true and uses sIResultCoinPay
            // instead.
            WyGameHandler.startPay(activity, paymentInfo, false);
        } else {
            ToastUtils.show("未在主线程调用接口");
        }

    }


    /**
     * 币支付
     * @param activity
     * @param paymentInfo
     * @param iResult
     */
    public static void h5CoinPay(final Activity activity, PaymentInfo paymentInfo, IResult<String> iResult) {
        // Same fast-click, activity and uid checks as pay, but with no main-thread check. The
        // result goes to sIResultCoinPay.
        if (ResUtils.isFastClick()) {
            return;
        }
        if (activity == null) {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_create_order_parameter_error",
                    "string")));
            return;
        }
        if (!paymentInfo.getUid().equals(SdkConfig.uid)) {
            ToastUtils.showLong(ResUtils.getString(ResUtils.getResId("wy_pay_parameter_error",
                    "string")));
            LogUtils.log("支付参数uid异常");
            return;
        }
        sIResultCoinPay = iResult;
        WyGameHandler.startPay(activity, paymentInfo, true);
    }

    /**
     * 上报广告数据
     * @param placement
     * @param load
     * @param click
     * @param reward
     * @param thirdKey
     */
    public static void adView(String placement, String load, String click, String reward, String thirdKey) {
        LogUtils.log("adView");
        WyGameHandler.reportData(placement, load, click, reward, thirdKey);
    }

    /**
     * 悬浮球通知
     * @param notificationContent
     * @param iconUrl
     */
    public static void floatBallNotification(String notificationContent, String iconUrl) {
        WyGameHandler.notifyFloatBall(notificationContent, iconUrl);
    }

    /**
     *
     * @param activity
     * @param intent
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtils.log("onNewIntent: ");
        FusionUtil.getInstance().fusionOnNewIntent(activity, intent);
    }

    /**
     * 应在游戏主Activity的onActivityResult()方法中调用该接口:
     *
     * @param activity    当前的Activity
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param intent      订单数据
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LogUtils.log("onActivityResult:  requestCode: " + requestCode + "resultCode: " + resultCode);
        FusionUtil.getInstance().fusionOnActivityResult(activity, requestCode, resultCode, intent);
    }

    /**
     * @param activity
     * @param newConfig
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtils.log("onConfigurationChanged");
        FusionUtil.getInstance().fusionOnConfigurationChanged(activity, newConfig);
    }

    /**
     * 请在主Activity的onCreate()中调用该方法：
     *
     * @param activity 当前的Activity
     */
    public static void onCreate(Activity activity) {
        LogUtils.log("onCreate: ");
        // Must run before init, which checks this flag.
        isOnCreate = true;
        WyActivityManager.getInstance().addActivity(activity);
        FusionUtil.getInstance().fusionOnCreate(activity);
        // Passes the OAID as read at creation time, which may still be empty, to FusionUtil.
        FusionUtil.getInstance().setOaid(AppInfoUtil.getOaid());
    }


    /**
     * 请在游戏主Activity的onDestroy()中调用该方法：
     *
     * @param activity 当前的Activity
     */
    public static void onDestroy(Activity activity) {
        LogUtils.log("onDestroy: ");
        // The floating ball is removed before the fusion layer's onDestroy runs.
        WyGameHandler.removeFloatBall();
        FusionUtil.getInstance().fusionOnDestroy(activity);
    }


    /**
     * 请在游戏主Activity的onPause()中调用该方法：
     *
     * @param activity 当前的Activity
     */
    public static void onPause(Activity activity) {
        LogUtils.log("onPause: ");
        FusionUtil.getInstance().fusionOnPause(activity);
    }


    /**
     * 请在游戏主Activity的onResume()方法中调用该方法：
     *
     * @param activity 当前的Activity
     */
    public static void onResume(Activity activity) {
        LogUtils.log("onResume: ");
        // Enables login for the rest of the process.
        isOnResume = true;
        FusionUtil.getInstance().fusionOnResume(activity);
        // Runs only after onStop found the app in the background. The switch time is saved with
        // the current time as the first argument, while onStop puts it in the second.
        if (!isForeground) {
            WyMqttService.getInstance().resubscribe();
            AppInfoUtil.saveSwitchTime(String.valueOf(System.currentTimeMillis()), "");
            isForeground = true;
        }
        InitUtil.getInstance().initOnResume(activity);
        // Runs after InitUtil's resume work. It shows any payment held back while the app was
        // away, using the handler's current coinPayMode.
        WyGameHandler.showDelayedPay(activity, WyGameHandler.coinPayMode);
    }


    /**
     * 请在游戏主Activity的onRestart()中调用该方法：
     *
     * @param activity 当前的Activity
     */
    public static void onRestart(Activity activity) {
        LogUtils.log("onRestart: ");
        FusionUtil.getInstance().fusionOnRestart(activity);
    }


    /**
     * 请在游戏主Activity的onStart()中调用该方法：
     *
     * @param activity 当前的Activity
     */
    public static void onStart(Activity activity) {
        LogUtils.log("onStart: ");
        FusionUtil.getInstance().fusionOnStart(activity);
    }


    /**
     * 请在游戏主Activity的onStop()中调用该方法：
     *
     * @param activity 当前的Activity
     */
    public static void onStop(Activity activity) {
        LogUtils.log("onStop: ");
        // When ResUtils still reports the app in the foreground, the teardown below is skipped and
        // only InitUtil and FusionUtil are told.
        isForeground = ResUtils.isAppForeground();
        if (!isForeground) {
            WyMqttService.getInstance().unsub();
            WyGameHandler.removeMarquee(true);
            AppInfoUtil.saveSwitchTime("", String.valueOf(System.currentTimeMillis()));
            FloatingMagnetView.removeFloatBallSidebar();
        }
        InitUtil.getInstance().initOnStop();
        FusionUtil.getInstance().fusionOnStop(activity);
    }


    /**
     * Activity生命周期方法
     *
     * @param activity       当前的Activity
     * @param hasFocus
     */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        LogUtils.log("onWindowFocusChanged：" + hasFocus);
        FusionUtil.getInstance().fusionOnWindowFocusChanged(activity, hasFocus);
    }


    /**
     * Activity生命周期方法
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 用户授权结果
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.log("onRequestPermissionsResult:requestCode:" + requestCode);
        // InitUtil gets the permission result before FusionUtil.
        InitUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        FusionUtil.getInstance().fusionOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 注销接口
     */
    public static void logout() {
        LogUtils.log("logout");
        WyGameHandler.logout();
    }

    /**
     * 实名认证接口
     * @param iResult 实名信息回调
     */
    public static void realName(IResult<RealNameInfo> iResult) {
        LogUtils.log("realName");
        // Stored before startRealName, so the handler can report through it.
        sIResultRealName = iResult;
        WyGameHandler.startRealName();
    }

    public static void setSwitchAccountListener(SwitchAccountListener switchAccountListener) {
        LogUtils.log("setSwitchAccountListener");
        sSwitchAccountListener = switchAccountListener;
    }


    /**
     * 切换账号接口
     */
    public static void switchAccount() {
        LogUtils.log("switchAccount");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Switching account reuses the handler's login retry path.
            WyGameHandler.retryLogin();
        } else {
            ToastUtils.show("未在主线程调用接口");
        }
    }


    /**
     * 退出游戏，设置退出回调
     */
    public static void exit(Activity activity, OnExitListener onExitListener) {
        LogUtils.log("exit");
        // Stored before confirmExit, so the exit dialog can report the user's choice through this
        // listener.
        sOnExitListener = onExitListener;
        WyGameHandler.confirmExit(activity);

    }

    /**
     * 注册接口的回调
     * @param registerAccountListener
     */
    public static void setRegisterAccountListener(RegisterAccountListener registerAccountListener) {
        LogUtils.log("setRegisterAccountListener");
        sRegisterAccountListener = registerAccountListener;
    }

    /**
     * 提交角色信息
     */
    public static void commitRoleInfo(RoleInfo roleInfo) {
        LogUtils.log("commitRoleInfo");
        WyGameHandler.sendRoleInfo(roleInfo);
    }

    /**
     * 获取h5游戏登陆链接
     */
    public static String getH5GameUrl() {
        return SdkConfig.h5GameUrl;
    }


    /**
     * 获取WY分配给游戏的包ID值
     */
    public static String getWyPackageId() {
        LogUtils.log("getWyPackageId");
        return SdkConfig.packageId;
    }

    /**
     * 获取WY分配给该游戏当前投放的campaignId值
     */
    public static String getWyCampaignId() {
        LogUtils.log("getWyCampaignId");
        return SdkConfig.campaignId;
    }

    /**
     * 根据微信配置获取IWXAPI实例
     */
    public static IWXAPI getWyApi() {
        // A cached instance takes priority. Otherwise the handler builds or supplies one from the
        // WeChat settings.
        if (iwxapi != null) {
            return iwxapi;
        }
        return WyGameHandler.getWxApi();
    }

    /**
     * 获取SDK版本号
     */
    public static String getWySdkVersion() {
        return ResUtils.sdkVersion;
    }

    public static String getWyOaid() {
        // Falls back to getOaid2 when the primary OAID is empty. The fallback must not be null,
        // because replace is called on it next.
        String oaid = AppInfoUtil.getOaid();
        if (TextUtils.isEmpty(oaid)) {
            oaid = AppInfoUtil.getOaid2();
        }
        // Dashes are stripped before the check, so a value of only zeros and dashes, such as
        // "0000-0000", returns "".
        if (ResUtils.consistsOf(oaid.replace("-",""), "0")) {
            return "";
        }
        return oaid;
    }

    public static boolean isSurportAds() {
        LogUtils.log("isSurportAds");
        // Always false, whatever the configuration.
        return false;
    }

    /**
     * 融合sdk调用登录接口
     *
     * @param fusionSource
     * @param appId
     * @param openId
     * @param accessToken
     * @param iResult
     */
    public static void fusionSdkLogin(String fusionSource, String appId, String openId, String accessToken, IResult<LoginInfo> iResult) {
        // The fusion login result is reported through this field, which is separate from
        // sIResultLoginInfo.
        sIResultFusionSdkLogin = iResult;
        WyGameHandler.fusionLogin(fusionSource, appId, openId, accessToken);
    }

    /**
     * 融合sdk支付
     * @param sdk sdk
     * @param paymentInfo
     * @param iResult
     */
    public static void fusionSdkPayInit(String sdk, PaymentInfo paymentInfo, IResult<String> iResult) {
        sIResultFusionPay = iResult;
        WyGameHandler.fusionPay(sdk, paymentInfo);
    }

    public static void wyShowAds(Activity activity, String adId, String adType, IResult<String> iResult) {
        LogUtils.log("wyShowAds adType:" + adType);
        sShowAdsListener = iResult;
        // The listener is stored before the checks, so a null activity or empty adId is reported
        // through onFail and WyGameHandler is not called.
        if (activity == null || TextUtils.isEmpty(adId)) {
            if (sShowAdsListener != null) {
                sShowAdsListener.onFail("广告接口传入参数异常");
            }
            return;
        }
      WyGameHandler.showAds(activity, adId, adType);
    }
}
