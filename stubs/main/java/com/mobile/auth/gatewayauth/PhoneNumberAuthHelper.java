// Stand-in for the Alibaba Cloud phone-number auth SDK (com.mobile.auth, "auth_number_product"; not served).
// No carrier network here: token requests fail through the listeners.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.List;

/**
 * 号码认证入口. 这台机器没有运营商网络: 环境检查、预取号、取号都经监听器报告失败
 * (code 600008, 移动网络未开启), 结果在主线程回调.
 */
public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;

    static final String CODE_NO_MOBILE_NETWORK = "600008";
    static final String MSG_NO_MOBILE_NETWORK = "移动网络未开启";

    private static volatile PhoneNumberAuthHelper instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private final List<Object> viewConfigs = new ArrayList<>();
    private TokenResultListener tokenListener;
    private AuthUIConfig uiConfig;
    private String authSdkInfo;

    private PhoneNumberAuthHelper(Context context) {
        this.context = context;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            synchronized (PhoneNumberAuthHelper.class) {
                if (instance == null) {
                    instance = new PhoneNumberAuthHelper(context);
                }
            }
        }
        instance.setAuthListener(listener);
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.tokenListener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        this.authSdkInfo = info;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    /**
     * 检查认证环境: 无运营商网络, 报告失败
     */
    public void checkEnvAvailable(int serviceType) {
        postTokenFailed();
    }

    /**
     * 预取号: 无运营商网络, 报告失败
     */
    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        if (listener == null) {
            return;
        }
        final String ret = failure();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("", ret);
            }
        });
    }

    /**
     * 拉起授权页取号: 无运营商网络, 不显示授权页, 报告失败
     */
    public void getLoginToken(Context context, int timeout) {
        // Both arguments are ignored in this stub, while the SDK opens the auth page in the given
        // context and uses timeout as the limit for getting the token.
        postTokenFailed();
    }

    /**
     * 关闭授权页: 本替身从不显示授权页, 无可关闭
     */
    public void quitLoginPage() {
        // 授权页从未打开 (getLoginToken 总是失败), 这里没有页面要关闭
    }

    private void postTokenFailed() {
        final TokenResultListener listener = tokenListener;
        if (listener == null) {
            return;
        }
        final String ret = failure();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(ret);
            }
        });
    }

    private static String failure() {
        return new TokenRet("", CODE_NO_MOBILE_NETWORK, MSG_NO_MOBILE_NETWORK, "", "").toJsonString();
    }
}
