/*
 * Runs SDK start-up. onCreate may first ask for the phone-state permission; then requestInit sends
 * the init request. On an "ok" status, saveConfig copies the api and config maps into SdkConfig by
 * field name and saves endpoint URLs locally, and finishInit either opens WebGameActivity or
 * reports success. Any other status, a parse failure or a network error ends in
 * WyGameHandler.initCallback.onFail. A single lazily created instance keeps the current Activity
 * and a flag that lets a permission result continue init only once.
 */
package com.lorlenix.wygamesdk.init;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * SDK 初始化: 权限、初始化请求、保存下发的接口地址和配置, 结束时回调 WyGameHandler.initCallback
 */
public class InitUtil {

    /**
     * 悬浮球是否可以显示: 登录、支付、弹窗界面打开时为 false, 关闭后为 true
     */
    public static boolean isShowFloatBall = true;

    /**
     * This request code goes with the permission prompt, and onRequestPermissionsResult continues
     * only for this code.
     */
    private static final int REQUEST_CODE_INIT = 1001;

    /**
     * 接口地址常量 (SdkConfig) 与本地保存的键; RetrofitUtils.getReqUrl 在常量为空时读取本地保存的地址
     */
    private static final String[][] URL_KEYS = {
            {"LOGIN", "BaseUrlLogin"}, {"MOBILE_LOGIN", "BaseUrlMobileLogin"},
            {"GUEST_LOGIN", "BaseUrlGuestLogin"}, {"WX_LOGIN", "BaseUrlWxLogin"},
            {"ONE_CLICK_LOGIN", "BaseUrlOneClickLogin"}, {"TOKEN_LOGIN", "BaseUrlTokenLogin"},
            {"REGISTER", "BaseUrlRegister"}, {"REDIRECT_INIT", "wyRedirectUrl"},
            {"RESET_PWD", "BaseUrlResetPassword"}, {"CHANGE_PWD", "BaseUrlChangePassword"},
            {"COIN_ORDER", "BaseUrlCoinOrder"}, {"CREATE_ORDER", "BaseUrlCreateOrder"},
            {"COIN_ORDER_CHECK", "BaseUrlCoinOrderCheck"}, {"CHECK_ORDER", "BaseUrlCheckOrder"},
            {"COIN_ORDER_EXTRA", "BaseUrlCoinOrderExtra"}, {"ORDER_EXTRA", "BaseUrlOrderExtra"},
            {"REAL_NAME", "BaseUrlRealName"}, {"VERIFICATION_CODE", "BaseUrlSmscode"},
            {"BIND_PHONE", "BaseUrlBindPhone"}, {"TEST_REPORT", "BaseUrlTestReport"},
            {"SUBSCRIBE", "BaseUrlSubscribe"}, {"WX_BIND", "BaseUrlWxBind"},
            {"SEND_ROLE_INFO", "BaseUrlSendRoleInfo"}, {"OPEN_CLOSE_APP", "BaseUrlOpenCloseApp"},
            {"BOOST_SEND", "BaseUrlBoost"}, {"AD_VIEW", "BaseUrlAdView"}};

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built object.
     */
    private static volatile InitUtil sInstance;
    /**
     * Holds the latest game Activity; onCreate replaces it, and so does a non-null argument to
     * initOnResume. finishInit starts WebGameActivity from it.
     */
    private Activity activity;
    /**
     * Set only while the phone-state prompt from onCreate is pending, so a later result with the
     * same request code does not start init a second time.
     */
    private boolean waitingPermission;

    private InitUtil() {
    }

    public static InitUtil getInstance() {
        // The outer null check skips locking once the instance exists. The inner check, inside the
        // lock, stops two threads from each creating an instance.
        if (sInstance == null) {
            synchronized (InitUtil.class) {
                if (sInstance == null) {
                    sInstance = new InitUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化
     *
     * @param activity     游戏 Activity
     * @param autoSwitchLogin 切换账号后是否自动打开登录 (H5 游戏可再通过 wyAutoSwitchLogin 修改)
     */
    public void onCreate(Activity activity, boolean autoSwitchLogin) {
        this.activity = activity;
        // Stored statically before the permission branch, so it is set even when init is deferred.
        WebGameActivity.autoSwitchLogin = autoSwitchLogin;
        // 6.0 - 9.0 读取设备号需要电话权限, 授权结果返回后再初始化 (10.0 起设备标识使用 OAID)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            waitingPermission = true;
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_INIT);
            // After this return, the permission callback is the only path to requestInit. The host
            // must forward onRequestPermissionsResult here, or init never finishes.
            return;
        }
        requestInit();
    }

    /**
     * 权限结果: 无论是否授权都继续初始化, 未授权时设备信息不含设备号
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other request codes are ignored, and so are results that arrive when no
        // prompt from onCreate is waiting. grantResults is never read.
        if (requestCode == REQUEST_CODE_INIT && waitingPermission) {
            waitingPermission = false;
            requestInit();
        }
    }

    /**
     * 回到前台: 没有登录/支付/弹窗界面时恢复悬浮球 (退到后台时被隐藏)
     */
    public void initOnResume(Activity activity) {
        // A null argument keeps the Activity already stored.
        if (activity != null) {
            this.activity = activity;
        }
        if (isShowFloatBall) {
            WyGameHandler.showFloatBall();
        }
    }

    /**
     * 离开前台时隐藏悬浮球
     */
    public void initOnStop() {
        if (!WyGame.isForeground) {
            WyGameHandler.hideFloatBall();
        }
    }

    private void requestInit() {
        // Cleared before each request, so a failed retry leaves the flag false. saveConfig sets it
        // back to true only as its last step.
        SdkConfig.initSuccessFlag = false;
        RetrofitUtils.getInstance().init(RequestParamsBuilder.getInstance().buildInitParams(), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                ResultInitBody result = null;
                // A parse exception is only printed and leaves result null, which the check below
                // turns into a failure callback with the network error text.
                try {
                    result = getBody(ResultInitBody.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the exact status "ok" counts as success. The constant-first comparison lets
                // a null status fall through to failure instead of throwing.
                if (result != null && "ok".equals(result.getStatus())) {
                    saveConfig(result);
                    finishInit();
                } else {
                    // The server errmsg is preferred; a null result or an empty message falls back
                    // to the wy_net_work_error string resource. For example, status "fail" with
                    // errmsg "" reports the resource text.
                    WyGameHandler.initCallback.onFail(result != null && !TextUtils.isEmpty(result.getErrmsg())
                            ? result.getErrmsg() : ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtils.error("init error: " + e);
                // Every transport error reports the same generic text; the exception detail goes
                // only to the log.
                WyGameHandler.initCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 保存初始化结果: 接口地址 (同时保存到本地) 和配置 (键为 SdkConfig 字段名)
     */
    private void saveConfig(ResultInitBody result) {
        if (result.getApi() != null) {
            for (Map.Entry<String, String> entry : result.getApi().entrySet()) {
                // Each api key is written to the SdkConfig field of the same name, so the key
                // LOGIN sets SdkConfig.LOGIN. A key with no such field is logged and skipped.
                setConfig(entry.getKey(), entry.getValue());
            }
            // Only endpoints listed in URL_KEYS are also saved under their local key; for example,
            // REDIRECT_INIT is saved as wyRedirectUrl. An empty URL is not saved, so the
            // previously stored one remains.
            for (String[] key : URL_KEYS) {
                String url = result.getApi().get(key[0]);
                if (!TextUtils.isEmpty(url)) {
                    SpUtils.getInstance().put(key[1], url);
                }
            }
        }
        // Config entries are applied after the api entries, so a key present in both maps ends
        // with the config value.
        if (result.getConfig() != null) {
            for (Map.Entry<String, String> entry : result.getConfig().entrySet()) {
                setConfig(entry.getKey(), entry.getValue());
            }
        }
        // These values are saved after the config loop because they read fields that loop may have
        // just set.
        if (!TextUtils.isEmpty(SdkConfig.wxAppId)) {
            SpUtils.getInstance().put("wxAppId", SdkConfig.wxAppId);
        }
        if (!TextUtils.isEmpty(SdkConfig.floatH5Url)) {
            SpUtils.getInstance().put("sFloatH5Url", SdkConfig.floatH5Url);
        }
        if (!TextUtils.isEmpty(SdkConfig.floatH5Width)) {
            SpUtils.getInstance().put("sFloatH5Width", SdkConfig.floatH5Width);
        }
        // Derived from webGameUrl after all config entries are applied, overriding any
        // isWebGameMode value the server sent.
        SdkConfig.isWebGameMode = !TextUtils.isEmpty(SdkConfig.webGameUrl);
        // Set last, so it becomes true only after every step above has returned.
        SdkConfig.initSuccessFlag = true;
    }

    /**
     * Writes the public static SdkConfig field with exactly this name. Booleans become true only
     * for "1" or "true", Strings store null as "", and fields of other types are left unchanged.
     * Any reflection failure, such as an unknown name, is logged and ignored, so one bad key does
     * not stop the others.
     */
    private static void setConfig(String name, String value) {
        try {
            Field field = SdkConfig.class.getField(name);
            if (field.getType() == boolean.class) {
                field.setBoolean(null, "1".equals(value) || "true".equals(value));
            } else if (field.getType() == String.class) {
                field.set(null, value == null ? "" : value);
            }
        } catch (Exception e) {
            LogUtils.error("init: unknown config " + name);
        }
    }

    /**
     * H5 游戏先打开 WebGameActivity, 由它关闭时结束初始化; 否则直接回调成功
     */
    private void finishInit() {
        // Opening WebGameActivity needs an Activity. If none is stored, web-game mode falls
        // through to the direct success callback.
        if (SdkConfig.isWebGameMode && activity != null) {
            Intent intent = new Intent(activity, WebGameActivity.class);
            intent.putExtra("webGameUrl", SdkConfig.webGameUrl);
            activity.startActivity(intent);
        } else {
            WyGameHandler.initCallback.onSuccess(ResUtils.getString(ResUtils.getResId("wy_init_success", "string")));
        }
    }
}
