/*
 * Runs the SDK login flow behind a LoginView. It chooses between the first-login screen and a
 * delayed token check of the stored account, and resubmits that account's credentials through
 * LoginModel. On success it writes the session into SdkConfig's static fields and saves the
 * account through the model. It then picks one follow-up screen, or reports the final login
 * result, from the action list the server returned. All UI output goes through the view and all
 * storage and network through the model. checkToken reads the model's current account, which start
 * reaches only after hasAccount reports one.
 */
package com.lorlenix.wygamesdk.login;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class LoginPresenterImpl implements LoginPresenter {
    private LoginModel model;
    private LoginView view;

    /**
     * Constructing the presenter is enough to wire it: the view receives it through setPresenter,
     * so callers can discard the returned object.
     */
    public LoginPresenterImpl(LoginView view, LoginModel model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    /**
     * If the model reports a stored account, waits and then runs a token check of the newest one;
     * if not, shows the first-login screen at once.
     */
    @Override
    public void start() {
        if (model.hasAccount()) {
            view.postDelayedLogin();
        } else {
            view.showFirstLogin();
        }
    }

    /**
     * 检查登录状态.
     */
    @Override
    public void checkToken() {
        AccountInfo accountInfo = model.getCurrentAccount();
        // The login type is looked up by resource name and passed to model.login together with the
        // stored account name and password.
        String loginType = ResUtils.getString(ResUtils.getResId("wy_login_type_check_token", "string"));
        // The stored token is published globally before the request is sent; handleLoginSuccess
        // overwrites it with the token the server returns.
        SdkConfig.token = accountInfo.getToken();
        requestLogin(accountInfo, loginType);
    }

    @Override
    public void onSwitchAccountRequested() {
        AccountInfo accountInfo = model.getCurrentAccount();
        view.showSwitchAccount(accountInfo);
    }


    /**
     * 实名认证.
     */
    @Override
    public void onRealNameRequested(String action) {
        AccountInfo accountInfo = model.getCurrentAccount();
        // Only the exact string "1" makes real-name verification required; any other value, an
        // empty one included, makes it optional, and a null action throws NullPointerException.
        boolean require = action.equals("1");
        view.showRealName(accountInfo, require);
    }

    @Override
    public void onBindPhoneRequested() {
        view.showBindPhone();
    }

    /**
     * 修改密码.
     */
    @Override
    public void onChangePwdRequested() {
        view.showChangePwd();
    }


    /**
     * Every failure path, an exception inside onNext included, shows a message, dismisses the
     * loader and falls back to the switch-account screen for the same account.
     */
    private void requestLogin(final AccountInfo account, final String loginType) {
        model.login(account.getAccount(), account.getPwd(), loginType, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                // super.onNext runs before getBody, which parses the response into
                // ResultLoginBody; a null result takes the network-failure branch below.
                super.onNext(value);
                try {
                    ResultLoginBody body = getBody(ResultLoginBody.class);
                    if (body != null) {
                        if (body.getStatus().equals("ok")) {
                            // A status of "ok" with no user object is handled the same way as a
                            // network failure.
                            if (body.getUser()!=null){
                                account.setUid(body.getUser().getId());
                                account.setToken(body.getUser().getToken());
                                // On every successful check the phone field is reset to empty
                                // before the account is saved.
                                account.setPhone("");
                                handleLoginSuccess(account, body);
                            }else {
                                view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                                view.dismissLoading();
                                view.showSwitchAccount(account);
                            }
                        } else {
                            // A status other than "ok" shows and logs the server's own errmsg
                            // instead of the generic network message.
                            view.showMsg(body.getErrmsg());
                            view.dismissLoading();
                            view.showSwitchAccount(account);
                            LogUtils.error(body.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                        view.dismissLoading();
                        view.showSwitchAccount(account);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                    view.dismissLoading();
                    view.showSwitchAccount(account);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                view.dismissLoading();
                view.showSwitchAccount(account);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });

    }

    /**
     * 处理登录成功逻辑.
     */
    private void handleLoginSuccess(AccountInfo account, ResultLoginBody body) {
        // The order matters: the loader is hidden and the globals and saved account are updated
        // before any follow-up screen opens, so those screens see the new uid and token.
        view.dismissLoading();
        SdkConfig.token = account.getToken();
        SdkConfig.account = account.getAccount();
        model.saveAccount(account);

        // Each action is folded into markers: "subscribe" enables MQTT, "mobile" and "real_name"
        // set a must or optional marker, and a later entry of the same type overwrites an earlier
        // one. For example, [mobile force "1", real_name force "0"] gives "mobile_must&real_name".
        // A null type throws into onNext's catch.
        List<ResultLoginActions> actions = body.getActions();
        String bindStatus = "";
        boolean subscribe = false;
        if (actions != null && actions.size() > 0) {
            String mustBindPhone = "";
            String mustRealName = "";
            for (ResultLoginActions action : actions) {
                if (action.getType().equals("subscribe")) {
                    subscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    // Only force "1" makes an action required; any other value makes it optional.
                    if (action.getForce().equals("1")) {
                        mustBindPhone = "mobile_must";
                    } else {
                        mustBindPhone = "mobile";
                    }
                } else if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {
                        mustRealName = "real_name_must";
                    } else {
                        mustRealName = "real_name";
                    }
                }
            }
            // The phone marker always comes first and the "&" appears only when both are set,
            // which yields exactly the combined labels handled in the switch.
            if (!mustBindPhone.equals("") && !mustRealName.equals("")) {
                bindStatus = mustBindPhone + "&" + mustRealName;
            } else if (!mustBindPhone.equals("") || !mustRealName.equals("")) {
                bindStatus = mustBindPhone + mustRealName;
            }
        }

        // This is written on every successful login, so it becomes false when no subscribe action
        // arrives.
        SdkConfig.mqttEnabled = subscribe;

        // When loginRetry is set, the game's callback learns of the success at once, before any
        // bind-phone or real-name screen opens.
        if (WyGameHandler.loginRetry) {
            notifyLoginCallback(account);
        }
        if (!bindStatus.equals("")) {
            // Each of the eight possible labels has a case, and every case returns after opening a
            // screen. The one exception is "mobile" with a recent no-remind flag, which breaks to
            // the final onLoginResult.
            switch (bindStatus) {
                case "mobile_must":
                    view.showAskBindPhone(account, "mobile_must");
                    return;
                case "mobile":
                    //判断是否在本地存有不再提示状态
                    boolean noRemindAgain = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again","string")), false);
                    if (noRemindAgain) {
                        //在本地存有不再提示的情况下，需要判断是否在24小时内
                        long saveTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        // 86400000 ms is 24 hours. A flag saved 10 hours ago gives 36000000 <
                        // 86400000, so the optional phone prompt is skipped.
                        if (System.currentTimeMillis() - saveTime < 86400000) {
                            //在24小时内，不弹出绑定手机号界面
                            break;
                        }
                    }
                    //不在24小时内，弹出绑定手机提示页面
                    view.showAskBindPhone(account, "mobile");
                    return;
                case "real_name_must":
                    view.showRealName(account, true);
                    return;
                case "real_name":
                    view.showRealName(account, false);
                    return;
                case "mobile_must&real_name":
                    view.showAskBindPhone(account, "mobile_must&real_name");
                    return;
                case "mobile_must&real_name_must":
                    view.showAskBindPhone(account, "mobile_must&real_name_must");
                    return;
                // Inside the 24-hour window only the phone prompt is dropped; real-name
                // verification still opens as required.
                case "mobile&real_name_must":
                    //判断是否在本地存有不再提示状态
                    boolean noRemindAgain1 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again","string")), false);
                    if (noRemindAgain1) {
                        //在本地存有不再提示的情况下，需要判断是否在24小时内
                        long saveTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - saveTime < 86400000) {
                            //在24小时内，显示实名认证
                            view.showRealName(account, true);
                            return;
                        }
                    }
                    view.showAskBindPhone(account, "mobile&real_name_must");
                    return;
                // Inside the 24-hour window the phone prompt is dropped and real-name verification
                // opens as optional.
                case "mobile&real_name":
                    //判断是否在本地存有不再提示状态
                    boolean noRemindAgain2 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again","string")), false);
                    if (noRemindAgain2) {
                        //在本地存有不再提示的情况下，需要判断是否在24小时内
                        long saveTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - saveTime < 86400000) {
                            //在24小时内，显示实名认证
                            view.showRealName(account, false);
                            return;
                        }
                    }
                    view.showAskBindPhone(account, "mobile&real_name");
                    return;
            }
        }
        // Reached only when no bind or real-name action applies, or when the optional phone prompt
        // was suppressed.
        view.onLoginResult(true, account, "");
    }

    /**
     * Does nothing when no callback is registered; otherwise it passes the fresh uid and token as
     * a LoginInfo.
     */
    private void notifyLoginCallback(AccountInfo accountInfo) {
        if (WyGameHandler.loginCallback != null) {
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }
}
