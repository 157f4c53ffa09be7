/*
 * Drives the in-house account sign-in and sign-up flow between an AccountView and a
 * WyAccountDataSource. loginOrRegister reads the typed account and password from the view,
 * encrypts the password, and sends both to the model with an observer. When the server replies
 * "ok" with a user, the observer builds an AccountInfo and passes it to handleLoginActions, which
 * picks a verification dialog or reports success. saveLoginInfo then stores the session in
 * SdkConfig and the model. Every other outcome shows a message and dismisses the loading state.
 * validateInput is a separate check that only calls view.onInputValid when the input passes.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class WyAccountPresenter implements AccountPresenter {

    private AccountView view;
    private WyAccountDataSource model;

    public WyAccountPresenter(AccountView view, WyAccountDataSource model) {
        this.view = view;
        this.model = model;
        // The presenter registers itself with the view here, so the view can call back into it as
        // soon as construction ends.
        this.view.setPresenter(this);
    }

    /**
     * 登录或注册账号
     */
    @Override
    public void loginOrRegister(boolean isLogin) {
        final String account = view.getAccount();
        // The password is encrypted once, here. The encrypted value is what gets sent, placed in
        // AccountInfo and saved. The plain text is never passed on.
        final String pwd = EncryptUtils.encrypt(view.getPassword());
        if (isLogin) {//登录账号
            model.login(account, pwd, new WyObserver<ResponseBody>("") {

                // onSubscribe is left empty, so the Disposable is not kept and this class cannot
                // cancel the request.
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResponseBody value) {
                    // The superclass handling runs before getBody is asked for the parsed
                    // ResultLoginBody.
                    super.onNext(value);
                    try {
                        // A successful login has to pass three checks in order: a non-null body, a
                        // status of exactly "ok", and a non-null user. Each check that fails shows
                        // its own message and dismisses the loading state.
                        ResultLoginBody loginBody = getBody(ResultLoginBody.class);
                        if (loginBody != null) {
                            if (loginBody.getStatus().equals("ok")) {
                                if (loginBody.getUser() != null) {
                                    // The AccountInfo holds the user id, the account as typed, the
                                    // encrypted password, the server token, the localized
                                    // login-type label, an empty phone and the current time in
                                    // milliseconds.
                                    AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(),
                                            account,
                                            pwd,
                                            loginBody.getUser().getToken(),
                                            ResUtils.getString(ResUtils.getResId("wy_login_type_wk_account", "string")),
                                            "",
                                            System.currentTimeMillis());
                                    // handleLoginActions runs before saveLoginInfo. Any view
                                    // callback or dialog it triggers therefore happens before
                                    // SdkConfig.token and SdkConfig.account are updated.
                                    handleLoginActions(accountInfo, loginBody);
                                    saveLoginInfo(loginBody.getUser().getId(), account, pwd, loginBody.getUser().getToken(), "");
                                } else {
                                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                                    view.dismissLoading();
                                }
                            } else {
                                // The server's errmsg is logged and also shown to the user
                                // unchanged.
                                LogUtils.error(loginBody.getErrmsg());
                                view.showMsg(loginBody.getErrmsg());
                                view.dismissLoading();
                            }
                        } else {
                            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                            view.dismissLoading();
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or from the success path ends here. That
                        // includes one thrown inside handleLoginActions or saveLoginInfo. It shows
                        // the generic network-failure message.
                        e.printStackTrace();
                        view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                        view.dismissLoading();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A transport or stream error shows the same network-failure message as a
                    // parse failure.
                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                    view.dismissLoading();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        } else {//注册账号
            model.register(account, pwd, new WyObserver<ResponseBody>("") {

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResponseBody value) {
                    super.onNext(value);
                    try {
                        ResultLoginBody loginBody = getBody(ResultLoginBody.class);
                        if (loginBody != null) {
                            if (loginBody.getStatus().equals("ok")) {
                                if (loginBody.getUser() != null) {
                                    // A created value of "1" marks a brand-new account. Only then
                                    // are the fusion registration and the optional register
                                    // listener fired, ahead of the shared login flow below. Any
                                    // other value goes straight to that flow.
                                    if (loginBody.getUser().getCreated().equals("1")) {//第一次注册账号
                                        FusionUtil.getInstance().fusionRegister("WyAccount", loginBody.getUser().getId());
                                        if (WyGame.sRegisterAccountListener != null) {
                                            LoginInfo loginInfo = new LoginInfo(loginBody.getUser().getId(),
                                                    loginBody.getUser().getToken());
                                            WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                        }
                                    }
                                    AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(),
                                            account,
                                            pwd,
                                            loginBody.getUser().getToken(),
                                            ResUtils.getString(ResUtils.getResId("wy_login_type_wk_account", "string")),
                                            "",
                                            System.currentTimeMillis());
                                    handleLoginActions(accountInfo, loginBody);
                                    saveLoginInfo(loginBody.getUser().getId(), account, pwd, loginBody.getUser().getToken(), "");
                                } else {
                                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_register_exception", "string")));
                                    view.dismissLoading();
                                }
                            } else {
                                view.showMsg(loginBody.getErrmsg());
                                view.dismissLoading();
                                LogUtils.error(loginBody.getErrmsg());
                            }
                        } else {
                            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_register_exception", "string")));
                            view.dismissLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showMsg(ResUtils.getString(ResUtils.getResId("wy_register_exception", "string")));
                        view.dismissLoading();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Transport errors use the wy_register_fail message, while parse and status
                    // failures in onNext use wy_register_exception.
                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_register_fail", "string")));
                    view.dismissLoading();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }
    }

    /**
     * 处理登录actions
     */
    private void handleLoginActions(AccountInfo accountInfo, ResultLoginBody body) {
        // Folds the server's action list into one key string, which the switch below maps to a
        // dialog. An empty key means no verification is needed.
        String actionsType = "";
        boolean isSubscribe = false;
        List<ResultLoginActions> actions = body.getActions();
        if (actions != null && actions.size() > 0) {
            String mobile = "";
            String realName = "";
            // Each matching action overwrites mobile or realName, so if a type appears twice the
            // last one wins. "subscribe" only sets the flag and adds nothing to the key. Unknown
            // types are ignored.
            for (ResultLoginActions action : actions) {
                if (action.getType().equals("subscribe")) {
                    isSubscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1")) {//force为1表示强制验证
                        mobile = "mobile_must";
                    } else {
                        mobile = "mobile";
                    }
                } else if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {//force为1表示强制验证
                        realName = "real_name_must";
                    } else {
                        realName = "real_name";
                    }
                }
            }
            // Worked example: a mobile action with force "1" plus a real_name action with force
            // "0" gives "mobile_must" and "real_name", so the key is "mobile_must&real_name". A
            // single optional mobile action gives just "mobile".
            if (!mobile.equals("") && !realName.equals("")) {//同时有验证手机和实名认证
                actionsType = mobile + "&" + realName;
            } else if (!mobile.equals("") || !realName.equals("")) {//只有验证手机或只有实名认证
                actionsType = mobile + realName;
            }
        }
        // mqttEnabled is written on every call. With no subscribe action it becomes false, so a
        // value from an earlier login does not carry over.
        SdkConfig.mqttEnabled = isSubscribe;

        // When loginRetry is set, the game's login callback fires here. That happens before any
        // verification dialog and whichever branch follows.
        if (WyGameHandler.loginRetry) {
            notifyLoginSuccess(accountInfo);
        }
        //登录成功操作
        if (!actionsType.equals("")) {//需要验证
            view.dismissLoading();
            switch (actionsType) {
                case "mobile":
                    // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int. The optional
                    // phone prompt is skipped only when the no-remind flag is set and less than
                    // that time has passed since the stored key_no_remind_again_time.
                    if (!SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false)//没有勾选不再提醒
                            || (System.currentTimeMillis() - SpUtils.getInstance().getLong("key_no_remind_again_time") >= 1000 * 60 * 60 * 24)) {//勾选不再提醒后，24小时后再次提示
                        view.showVerifyDialog(accountInfo, "mobile");
                    } else {
                        // When the optional phone prompt is suppressed, login finishes at once
                        // with an empty third argument.
                        view.onLoginSuccess(true, accountInfo, "");
                    }
                    break;
                case "mobile_must":
                    // Forced phone verification ignores the no-remind flag and the 24-hour window.
                    view.showVerifyDialog(accountInfo, "mobile_must");
                    break;
                case "real_name":
                    view.showRealNameDialog(accountInfo, false);
                    break;
                case "real_name_must":
                    view.showRealNameDialog(accountInfo, true);
                    break;
                case "mobile&real_name":
                    if (!SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false)//没有勾选不再提醒
                            || (System.currentTimeMillis() - SpUtils.getInstance().getLong("key_no_remind_again_time") >= 1000 * 60 * 60 * 24)) {//勾选不再提醒后，24小时后再次提示
                        view.showVerifyDialog(accountInfo, "mobile&real_name");
                    } else {
                        // When the optional phone prompt is suppressed, the flow moves straight to
                        // the optional real-name dialog.
                        view.showRealNameDialog(accountInfo, false);
                    }
                    break;
                case "mobile&real_name_must":
                    if (!SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false)//没有勾选不再提醒
                            || (System.currentTimeMillis() - SpUtils.getInstance().getLong("key_no_remind_again_time") >= 1000 * 60 * 60 * 24)) {//勾选不再提醒后，24小时后再次提示
                        view.showVerifyDialog(accountInfo, "mobile&real_name_must");
                    } else {
                        // When the phone prompt is suppressed here, the forced real-name dialog
                        // still appears.
                        view.showRealNameDialog(accountInfo, true);
                    }
                    break;
                case "mobile_must&real_name":
                    view.showVerifyDialog(accountInfo, "mobile_must&real_name");
                    break;
                case "mobile_must&real_name_must":
                    view.showVerifyDialog(accountInfo, "mobile_must&real_name_must");
                    break;
            }
        } else {//登录成功，不需要验证
            // With no actions to handle, loading is dismissed and login succeeds directly.
            view.dismissLoading();
            view.onLoginSuccess(true, accountInfo, "");
        }
    }

    /**
     * 保存登录成功信息
     */
    private void saveLoginInfo(String userId, String account, String pwd, String token, String phone) {
        // These static fields make the session token and account readable across the SDK after a
        // successful login.
        SdkConfig.token = token;
        SdkConfig.account = account;
        // The login-type label comes from the same string resource that the AccountInfo uses.
        model.saveLoginInfo(userId, account, pwd, token,
                ResUtils.getString(ResUtils.getResId("wy_login_type_wk_account", "string")), phone);
    }

    /**
     * 通知登录成功
     */
    private void notifyLoginSuccess(AccountInfo accountInfo) {
        // LoginInfo carries only the uid and token. The callback is skipped when none is
        // registered.
        if (WyGameHandler.loginCallback != null) {
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }

    /**
     * 验证输入
     */
    @Override
    public void validateInput() {
        // The checks run in order and stop at the first failure: account format, then empty
        // password, then minimum length. Only input that passes all three reaches onInputValid.
        String account = view.getAccount();
        String pwd = view.getPassword();
        if (!ResUtils.isAccountValid(account)) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_correct_account", "string")));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_the_pwd", "string")));
            return;
        }
        // The minimum length comes from an integer resource. For example, if it were 6, "abc12"
        // would show wy_pwd_length and stop.
        if (pwd.length() < ResUtils.getInteger(ResUtils.getResId("wy_pwd_min_length", "integer"))) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_pwd_length", "string")));
            return;
        }
        view.onInputValid();
    }

    @Override
    public void start() {

    }
}
