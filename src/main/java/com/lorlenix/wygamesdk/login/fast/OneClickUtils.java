/*
 * Runs a one-click phone-number login on top of the gatewayauth PhoneNumberAuthHelper. initAuth
 * builds the token listener, binds it to the helper and configures the auth page; startLogin then
 * asks for a login token while a spinner shows. When a token arrives, loginWithToken sends it to
 * the server, handleLoginBody stores the returned account, and processActions reads the reply's
 * action list to finish the login, ask the user to bind a phone, or open the real-name fragment.
 * One lazily created instance holds the helper, listener, callbacks, dialog and caller fragment,
 * so initAuth must run before startLogin, checkEnv or accelerateLogin do anything.
 */
package com.lorlenix.wygamesdk.login.fast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Used as a process-wide singleton through getInstance, because the token listener and the
 * helper's callbacks need one shared place for the dialog, callbacks and caller fragment.
 */
public class OneClickUtils {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OneClickUtils instance;
    private ProgressDialog progressDialog;
    /**
     * Set true by the token listener on success and false on failure, so it reflects the outcome
     * of the most recent token request.
     */
    public boolean tokenSucceeded = false;
    /**
     * Cleared whenever a token request ends, whether it succeeds or fails.
     */
    private boolean loginInProgress;

    public void checkEnv() {
        if (authHelper != null) {//注意：务必判断authHelper是否初始化
            authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
        }
    }

    /**
     * Preloads the auth page within accTimeout. A successful result is only logged and a failure
     * is ignored, so this never changes the login flow.
     */
    public void accelerateLogin(int accTimeout) {
        if (authHelper != null) {//注意：务必判断authHelper是否初始化
            authHelper.accelerateLoginPage(accTimeout, new PreLoginResultListener() {
                @Override
                public void onTokenSuccess(final String accelerateSuccess) {
                    LogUtils.debug("" + accelerateSuccess);
                }

                @Override
                public void onTokenFailed(final String vendor, final String accelerateFailed) {
                }
            });
        }
    }

    /**
     * Stores the fragment for showRealNameFragment, and arms showFailToast so the next token
     * failure can show one toast. The spinner shown here is closed by dismissLoading in either
     * branch of the token listener.
     */
    public void startLogin(Activity activity, Fragment fragment) {
        this.callerFragment = fragment;
        if (authHelper != null) {
            showFailToast = true;
            // Getting the helper again with tokenListener keeps token results going to the
            // listener that initAuth built.
            authHelper = PhoneNumberAuthHelper.getInstance(ResUtils.getContext(), tokenListener);
            authHelper.getLoginToken(ResUtils.getContext(), 5000);
            showLoading(activity, ResUtils.getString(ResUtils.getResId("wy_fast_login_loading_hide", "string")));
        }
    }

    /**
     * Dismisses any earlier dialog before creating a new one, so at most one spinner from this
     * class is on screen. The dialog is cancelable, so the user can close it before the token
     * result arrives.
     */
    public void showLoading(Context context, String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * The field keeps pointing at the dismissed dialog. A later showLoading dismisses it again
     * before replacing it.
     */
    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Supplies the FragmentManager that hosts the real-name page. When it is null,
     * showRealNameFragment reports success instead of showing the page.
     */
    private Fragment callerFragment;

    /**
     * The lock is taken only while instance is still null, so calls after the first avoid
     * synchronization.
     */
    public static OneClickUtils getInstance() {
        if (instance == null) {
            synchronized (OneClickUtils.class) {
                if (instance == null) {
                    instance = new OneClickUtils();
                }
            }
        }
        return instance;
    }

    private PhoneNumberAuthHelper authHelper;
    /**
     * Created in initAuth and passed to PhoneNumberAuthHelper.getInstance both there and in
     * startLogin.
     */
    private TokenResultListener tokenListener;
    /**
     * One-shot: notified only while LoginViewDialogFrame.isLoginShowing is true, then set to null
     * so it fires at most once.
     */
    private IResult<String> loginCallback;
    /**
     * Set by initAuth and fired on the first token success or failure, then set to null so later
     * results do not reach it.
     */
    private IResult<String> oneClickCallback;

    /**
     * Scans the server's actions to set the MQTT subscribe flag and build a status string from the
     * phone and real-name requirements, then routes on that string. If the action list is null or
     * empty, status keeps its initial value and goes straight to the routing below.
     */
    public void processActions(AccountInfo accountInfo, ResultLoginBody body) {
        String status = "";
        String real_name_status = "";
        boolean hasSubscribe = false;
        List<ResultLoginActions> actions = body.getActions();
        if (actions != null && actions.size() > 0) {
            for (ResultLoginActions bean : actions) {
                // getType and getForce are dereferenced directly, so each action must carry both
                // or the loop throws.
                if (bean.getType().equals("subscribe")) {
                    hasSubscribe = true;
                }
                if (bean.getType().equals("mobile")) {
                    // A force value of "1" selects the required variant of the action's status.
                    if (bean.getForce().equals("1")) {
                        status = "";
                    } else {
                        status = "";
                    }
                } else if (bean.getType().equals("real_name")) {
                    if (bean.getForce().equals("1")) {
                        real_name_status = "";
                    } else {
                        real_name_status = "";
                    }
                }
            }

            // Joins the phone and real-name parts only when both were set; otherwise whichever
            // part is present is used alone.
            if (!status.equals("") && !real_name_status.equals("")) {
                status = status + "" + real_name_status;
            } else if (status.equals("") && real_name_status.equals("")) {
                status = "";
            } else {
                status = status + real_name_status;
            }
        }
        //是否有订阅,具备此条件的要进行订阅
        SdkConfig.mqttEnabled = hasSubscribe;
        // On a retried login, the game's login callback gets the uid and token right away, before
        // the routing below also reports through onLoginResult.
        if (WyGameHandler.loginRetry) {
            notifyLoginSuccess(accountInfo);
        }
        if (status.equals("")) {
            finishLogin(true, accountInfo, "");
        } else {
            // Statuses containing mobile_must always prompt for phone binding. The optional phone
            // statuses first check the "no remind again" preference and its timestamp.
            switch (status) {
                case "mobile_must&real_name_must":
                case "mobile_must":
                case "mobile_must&real_name":
                    LoginViewDialogFrame.get().showAskBindPhone(accountInfo, status);
                    break;
                case "mobile&real_name":
                    // Example: the flag is set and the stored time is 2 hours old. 7,200,000 ms is
                    // below the 86,400,000 ms window, so the phone prompt is skipped and only the
                    // optional real-name page opens. After 25 hours, the prompt is shown again.
                    boolean mm = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false);
                    if (mm) {
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        // 24*60*60*1000 is 86,400,000 ms, one day. It fits in int before being
                        // compared with the long difference.
                        if (System.currentTimeMillis() - time < 24 * 60 * 60 * 1000) {
                            showRealNameFragment(accountInfo, false);
                            break;
                        }
                    }
                    LoginViewDialogFrame.get().showAskBindPhone(accountInfo, status);
                    break;
                // A phone-only suggestion that was dismissed within the last day finishes the
                // login at once, with no prompt.
                case "mobile":
                    boolean mm1 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false);
                    if (mm1) {
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time < 24 * 60 * 60 * 1000) {
                            finishLogin(true, accountInfo, "");
                            break;
                        }
                    }
                    LoginViewDialogFrame.get().showAskBindPhone(accountInfo, status);
                    break;
                // Same window check as above, but the skip leads to a required real-name page
                // (is_coerce true).
                case "mobile&real_name_must":
                    boolean mm2 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false);
                    if (mm2) {
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time < 24 * 60 * 60 * 1000) {
                            showRealNameFragment(accountInfo, true);
                            break;
                        }
                    }
                    LoginViewDialogFrame.get().showAskBindPhone(accountInfo, status);
                    break;
                case "real_name":
                    showRealNameFragment(accountInfo, false);
                    break;
                case "real_name_must":
                    showRealNameFragment(accountInfo, true);
                    break;
                default:
                    finishLogin(true, accountInfo, "");
                    break;
            }
            // Closes the auth page after any of the routes above, including those that open a
            // dialog or fragment, which run independently of it.
            quitLoginPage();
        }
    }

    /**
     * The helper exists only after initAuth, so this is a no-op before that.
     */
    private void quitLoginPage() {
        if (authHelper != null) {
            authHelper.quitLoginPage();
        }
    }

    private void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Puts the account into a Bundle as a Parcelable, with the coerce flag, under keys read from
     * string resources. The new RealNameFragment then replaces the content container through the
     * caller fragment's manager.
     */
    public void showRealNameFragment(AccountInfo accountInfo, boolean is_coerce) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        String key = ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string"));
        bundle.putParcelable(key, accountInfo);
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), is_coerce);
        realNameFragment.setArguments(bundle);
        if (callerFragment != null) {
            FragmentUtils.replaceFragment(callerFragment.getFragmentManager(), realNameFragment, ResUtils.getResId("wy_content_fl", ""));
        } else {
            // 调用方fragment为空，直接返回成功
            WyGameHandler.onLoginResult(true, accountInfo, "");
        }
    }

    /**
     * Stores the session token in SdkConfig.token first, then saves the account with its password
     * encrypted by EncryptUtils. processActions runs last, so the account is already persisted
     * whichever route it takes.
     */
    private void handleLoginBody(final AccountInfo accountInfo, ResultLoginBody body) {
        SdkConfig.token = body.getUser().getToken();
        String name = body.getUser().getName();
        String pwd = body.getUser().getPassword();
        saveAccount(body.getUser().getId(), name, EncryptUtils.encrypt(pwd),
                body.getUser().getToken(),
                ResUtils.getString(ResUtils.getResId("wy_login_type_fast", "string")), "");
        processActions(accountInfo, body);
    }

    /**
     * Builds the LoginInfo from the account's uid and token only, and does nothing if the game has
     * not registered a login callback.
     */
    private void notifyLoginSuccess(AccountInfo accountInfo) {
        if (null != WyGameHandler.loginCallback) {
            LoginInfo loginInfo = new LoginInfo(
                    accountInfo.getUid(),
                    accountInfo.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }

    /**
     * Closes the auth page before reporting, so the result is delivered after the page has been
     * asked to quit. Failure paths pass a null account.
     */
    private void finishLogin(boolean success, AccountInfo accountInfo, String error) {
        quitLoginPage();
        WyGameHandler.onLoginResult(success, accountInfo, error);
    }

    /**
     * Must run before any other method here, because it creates tokenListener and authHelper. It
     * registers the custom title layout and page style; removing the old registrations first keeps
     * repeated calls from stacking layouts.
     */
    public void initAuth(IResult<String> callback) {
        oneClickCallback = callback;
        //  获取token的回调，可根据实际情况进行多样化操作
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String accessToken) {
                // The one-shot callback is notified before the token is parsed, so it reports only
                // that a token arrived, not whether the server login succeeded.
                if (oneClickCallback != null) {
                    oneClickCallback.onSuccess("");
                    oneClickCallback = null;
                }
                tokenSucceeded = true;
                dismissLoading();
                //获取token成功
                WyGameHandler.oneClickDisabled = true;
                // Parses the SDK reply as TokenRet, and its code decides between pre-fetching the
                // number and exchanging the token. A parse error is only printed, and the
                // loginCallback notification below still runs.
                try {
                    TokenRet tokenRet = TokenRet.fromJson(accessToken);
                    String code = tokenRet.getCode();
                    boolean as = "".equals(code);
                    if ("".equals(tokenRet.getCode())) {
                        // 预取号，加快拉起授权页速度
                        accelerateLogin(5000);
                    }
                    if ("".equals(tokenRet.getCode())) {
                        // Detaches the auth listener before the server request so the helper sends
                        // no further events here while the login runs.
                        authHelper.setAuthListener(null);
                        loginInProgress = false; // 请求完成，重置标记
                        loginWithToken(tokenRet.getToken());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // loginCallback is notified only while the login dialog is visible; otherwise it
                // is kept for a later result.
                if (loginCallback != null && LoginViewDialogFrame.isLoginShowing) {
                    loginCallback.onSuccess("");
                    loginCallback = null;
                }
            }

            // Resets tokenSucceeded, closes the spinner and notifies both one-shot callbacks
            // before looking at the failure text.
            @Override
            public void onTokenFailed(String s) {
                if (oneClickCallback != null) {
                    oneClickCallback.onFail("");
                    oneClickCallback = null;
                }
                tokenSucceeded = false;
                //获取token失败
                dismissLoading();
                if (loginCallback != null && LoginViewDialogFrame.isLoginShowing) {
                    loginCallback.onFail("");
                    loginCallback = null;
                }
                if (!s.contains("")) {
                    WyGameHandler.oneClickDisabled = false;
                    // Splits JSON-like text at quote-comma boundaries. For example,
                    // "code":"x","msg":"y" yields a piece containing msg, which becomes the toast
                    // text, followed by a resource suffix.
                    String[] data = s.split("\",");
                    for (String d : data) {
                        // showFailToast is cleared after the first toast, so one startLogin
                        // produces at most one failure toast.
                        if (d.contains("msg") && showFailToast) {
                            d = d + "";
                            ToastUtils.show(d + ResUtils.getString(ResUtils.getResId("wy_fast_login_fail_hide", "string")));
                            showFailToast = false;
                        }
                    }
                }
                loginInProgress = false; // 标记为完成（失败）
                // Closes the auth page on failure so the user can pick another login method.
                quitLoginPage();
            }
        };

        // Binding tokenListener here means results from any later getLoginToken call reach the
        // listener built above.
        authHelper = PhoneNumberAuthHelper.getInstance(ResUtils.getContext(), tokenListener);

        //按需设置
        authHelper.getReporter().setLoggerEnable(true); //输出日志

        // SdkConfig.authSdkInfo must be set before this call, or the environment check that
        // follows runs without credentials.
        authHelper.setAuthSDKInfo(SdkConfig.authSdkInfo);
        //建议提前检查
        authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
        // Removing the earlier XML and view registrations keeps repeated initAuth calls from
        // adding the title layout more than once.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResUtils.getResId("wy_include_title", "layout"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The back control in the custom title layout closes the auth page through
                        // the shared helper.
                        View title_backs = findViewById(ResUtils.getResId("", ""));
                        title_backs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                authHelper.quitLoginPage();
                            }
                        });

                    }
                })
                .build());
        // Shows the auth page as a 350x240 dialog with navigation, checkbox, logo and account
        // switch hidden, following the sensor orientation. A null privacy URL is replaced so the
        // builder never receives null.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne(ResUtils.getString(ResUtils.getResId("wy_user_agreement", "string")), SdkConfig.privacyUrl == null ? "" : SdkConfig.privacyUrl)//应用自定义服务协议1条
                .setAppPrivacyColor(Color.GRAY, Color.RED)
                .setNavHidden(true)
                .setCheckboxHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(false)
                .setSwitchAccHidden(true)
                .setNumberFieldOffsetX(0)//号码栏偏移量
                .setNumberLayoutGravity(Gravity.CENTER)
                .setNumberSize(24)//号码栏文字大小
                .setNumFieldOffsetY(0)//号码栏偏移量
                .setPrivacyOffsetY(130)//协议栏偏移量
                .setPrivacyBefore(ResUtils.getString(ResUtils.getResId("wy_fast_login_hit", "string")))//协议栏文字
                .setPageBackgroundPath("dialog_page_background")
                .setLogBtnOffsetY(60)//登录按钮偏移量
                .setNavText(ResUtils.getString(ResUtils.getResId("wy_fast_login_btn_tv", "string")))
                .setNavTextSize(15)
                .setSloganOffsetY(33)//slogan偏移量
                .setSloganTextSize(12)
                .setLogBtnMarginLeftAndRight(0)
                .setLogBtnWidth(290)//按钮宽度
                .setLogBtnLayoutGravity(Gravity.CENTER)
                .setLogBtnHeight(51)
                .setLogBtnBackgroundPath("")
                .setDialogWidth(350)
                .setDialogHeight(240)
                .setDialogBottom(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("")
                .setVendorPrivacySuffix("")
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                .create());
    }


    /**
     * Armed by startLogin and cleared after the first failure toast.
     */
    private boolean showFailToast = false;

    /**
     * Exchanges the SDK token for an account. The request carries the fast-login type and the
     * token, and the reply goes through onNext. Every failure path ends in finishLogin(false,
     * ...), and the successful path continues in handleLoginBody.
     */
    protected void loginWithToken(String accessToken) {
        String loginType = ResUtils.getString(ResUtils.getResId("wy_login_type_fast", "string"));
        String requestBody = RequestParamsBuilder.getInstance()
                .buildLoginParams("", "", "", "", loginType, "", "", "", accessToken, null);

        RetrofitUtils.getInstance().login(requestBody, ResUtils.getString(ResUtils.getResId("wy_login_type_fast", "string")), new WyObserver<ResponseBody>("") {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                // Runs the base observer's error handling before the failure toast and the failed
                // result.
                super.onError(e);
                showToast(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                finishLogin(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // A null body, a non-success status, a missing user or any exception here all
                    // end the flow as a failed login.
                    ResultLoginBody body = getBody(ResultLoginBody.class);
                    if (null != body) {
                        if (!body.getStatus().equals("")) {
                            LogUtils.debug(body.getErrmsg());
                            // An error status reports the server's errmsg without a toast, unlike
                            // the other failure paths here.
                            finishLogin(false, null, body.getErrmsg());
                        } else {
                            if (null != body.getUser()) {
                                // A created value of "1" marks a newly registered account. It is
                                // registered with FusionUtil under the "oneclick" tag, and the
                                // game's register listener gets its id and token.
                                if (body.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("oneclick", body.getUser().getId());
                                    if (WyGame.sRegisterAccountListener != null) {
                                        LoginInfo loginInfo = new LoginInfo(
                                                body.getUser().getId(),
                                                body.getUser().getToken());
                                        WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }
                                }
                                // 注册或者直接登录成功
                                AccountInfo accountInfo = new AccountInfo(
                                        body.getUser().getId(),
                                        body.getUser().getName(),
                                        body.getUser().getPassword(),
                                        body.getUser().getToken(),
                                        ResUtils.getString(ResUtils.getResId("wy_login_type_fast", "string")), "",
                                        System.currentTimeMillis());

                                // The AccountInfo is stamped with the current time and handed to
                                // handleLoginBody, which saves it and routes through
                                // processActions.
                                handleLoginBody(accountInfo, body);
                            } else {
                                finishLogin(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                            }
                        }
                    } else {
                        showToast(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                        finishLogin(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                    finishLogin(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                }
            }
        });

    }

    /**
     * Forwards to AccountDao.upsert. pwd arrives already encrypted by handleLoginBody.
     */
    private void saveAccount(String id, String name, String pwd,
                             String token, String loginType,
                             String phone) {
        AccountDao.upsert(id, name, pwd, token, loginType, phone);
    }

}
