/*
 * Drives re-login with an account the user picks from the saved list. loginByWkAccount sends the
 * stored account and pwd to the repository, and the response observer copies the returned uid and
 * token onto that same AccountInfo. handleLoginActions then saves the account and chooses the next
 * screen the view opens. Results reach the rest of the SDK through view calls (finishLogin,
 * openBindPhone, openRealName) and through static fields on SdkConfig and WyGameHandler.
 * showAccountList and deleteAccount pass straight through to the repository.
 */
package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * describe:登录选择账户功能-交互处理逻辑
 */
public class LoginSelectPresenterImpl implements LoginSelectPresenter {

    /**
     * Supplies saved accounts and sends the login request; set once in the constructor.
     */
    private LoginSelectRepository repository;
    private LoginSelectView view;

    public LoginSelectPresenterImpl(LoginSelectView view, LoginSelectRepository repository) {
        this.view = view;
        this.repository = repository;
        // Creating this object is enough to wire the pair, because the view keeps the presenter it
        // is handed here.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        //do nothing
    }


    /**
     * 校验账号登录
     *
     * @param account AccountInfo
     */
    private void requestLogin(final AccountInfo account, String loginType) {
        // Passes the stored account and pwd plus the given login-type flag to the login; the
        // observer owns every UI outcome, so each failing branch must hide the loading view
        // itself.
        repository.login(account.getAccount(), account.getPwd(), loginType, new WyObserver<ResponseBody>(
                "") {
            @Override
            public void onSubscribe(Disposable d) {
                //do nothing
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                view.hideLoading();
            }

            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                try {
                    // getBody is read only after super.onNext(body) has run. A null result is
                    // reported as a network failure, and any exception in this block ends the
                    // login as failed through finishLogin.
                    ResultLoginBody resultBody = getBody(ResultLoginBody.class);
                    if (resultBody != null) {
                        // Only the exact status "ok" counts as success. Any other status shows the
                        // server's errmsg, and a null status throws into the catch below.
                        if (resultBody.getStatus().equals("ok")) {
                            if (resultBody.getUser() != null) {
                                account.setUid(resultBody.getUser().getId());
                                account.setToken(resultBody.getUser().getToken());
                                // The phone is cleared on the account before handleLoginActions
                                // stores it.
                                account.setPhone("");
                                handleLoginActions(account, resultBody);
                            } else {
                                view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                                view.hideLoading();
                            }
                        } else {
                            view.showMsg(resultBody.getErrmsg());
                            view.hideLoading();
                            LogUtils.error(resultBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                        view.hideLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or field error ends the flow with a failed login and the generic
                    // failure text.
                    view.finishLogin(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                }
            }
        });
    }

    @Override
    public void deleteAccount(String uid) {
        repository.deleteAccount(uid);
    }

    /**
     * 处理登录返回结果
     *
     * @param resultBody ResultLoginBody
     */
    private void handleLoginActions(AccountInfo account, ResultLoginBody resultBody) {
        // Loading is hidden before any routing, so every branch below starts with the loading view
        // gone.
        view.hideLoading();

        // The new session is published to SdkConfig before the account is saved, so later SDK
        // calls see it even when a follow-up screen opens instead of finishing.
        SdkConfig.token = account.getToken();
        SdkConfig.account = account.getAccount();
        repository.saveAccount(account);
        boolean subscribed = false;
        String action = "";
        List<ResultLoginActions> actions = resultBody.getActions();

        // Folds the server action list into one key. Each "mobile" or "real_name" entry becomes
        // its type name, with "_must" appended when force is "1", and a later entry of the same
        // type overwrites an earlier one. Example: [mobile force 0, real_name force 1] gives
        // "mobile&real_name_must", and [real_name force 0] alone gives "real_name". An empty or
        // null list gives "".
        if (actions != null && actions.size() > 0) {
            String mobileAction = "";
            String realNameAction = "";


            for (ResultLoginActions loginActions : actions) {
                if (loginActions.getType().equals("subscribe")) {
                    subscribed = true;
                }
                if (loginActions.getType().equals("mobile")) {
                    if (loginActions.getForce().equals("1")) {
                        mobileAction = "mobile_must";
                    } else {
                        mobileAction = "mobile";
                    }
                } else if (loginActions.getType().equals("real_name")) {
                    if (loginActions.getForce().equals("1")) {
                        realNameAction = "real_name_must";
                    } else {
                        realNameAction = "real_name";
                    }
                }
            }

            if (!mobileAction.equals("") && !realNameAction.equals("")) {
                action = mobileAction + "&" + realNameAction;
            } else if (mobileAction.equals("") && realNameAction.equals("")) {
                action = "";
            } else {
                action = mobileAction + realNameAction;
            }
        }

        // Set on every successful login, so it goes back to false when no "subscribe" action
        // arrives.
        SdkConfig.mqttEnabled = subscribed;
        // The host login callback is invoked here only when WyGameHandler.loginRetry is set;
        // otherwise this method never calls it.
        if (WyGameHandler.loginRetry)
            notifyLoginSuccess(account);

        if (!action.equals("")) {
            // Every key the fold above can produce has a case. Each case that opens a follow-up
            // screen returns and leaves that screen to continue the login.
            switch (action) {
                case "mobile":
                    // Optional binding follows the stored no-remind flag. With the flag off, the
                    // bind screen opens. With it on, the screen opens only once 86400000 ms (24
                    // hours) have passed since key_no_remind_again_time; otherwise the break falls
                    // through to finishLogin. Example: a flag set 3 hours ago gives 10800000 ms,
                    // which is under the limit, so there is no prompt.
                    boolean isLimit = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false);
                    if (isLimit) {
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long currentTimeMillis = System.currentTimeMillis() - time;
                        if (currentTimeMillis >= 86400000L) {
                            view.openBindPhone(account, "mobile");
                            return;
                        }
                    } else {
                        view.openBindPhone(account, "mobile");
                        return;
                    }
                    break;

                case "mobile_must":
                    view.openBindPhone(account, "mobile_must");
                    return;

                case "real_name":
                    view.openRealName(account, false);
                    return;

                case "real_name_must":
                    view.openRealName(account, true);
                    return;
                // A no-remind flag set under 24 hours ago skips the phone step and opens optional
                // real-name verification directly. Otherwise the bind screen receives the combined
                // key.
                case "mobile&real_name":
                    boolean isLimit2 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false);
                    if (isLimit2) {
                        long time2 = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long currentTimeMillis2 = System.currentTimeMillis() - time2;
                        if (currentTimeMillis2 < 86400000L) {
                            view.openRealName(account, false);
                            return;
                        }
                    }
                    view.openBindPhone(account, "mobile&real_name");
                    return;
                // Same check, but here the skipped phone step leads to mandatory real-name
                // verification.
                case "mobile&real_name_must":
                    boolean isLimit3 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false);
                    if (isLimit3) {
                        long time3 = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long currentTimeMillis3 = System.currentTimeMillis() - time3;
                        if (currentTimeMillis3 < 86400000L) {
                            view.openRealName(account, true);
                            return;
                        }
                    }
                    view.openBindPhone(account, "mobile&real_name_must");
                    return;
                // A forced binding ignores the no-remind flag.
                case "mobile_must&real_name":
                    view.openBindPhone(account, "mobile_must&real_name");
                    return;
                case "mobile_must&real_name_must":
                    view.openBindPhone(account, "mobile_must&real_name_must");
                    return;
            }

        }
        // Reached when there are no mobile or real_name actions, or when the optional phone prompt
        // is suppressed.
        view.finishLogin(true, account, "");
    }


    /**
     * Builds LoginInfo from the uid and token that the login response wrote onto the account. Does
     * nothing when no callback is registered.
     */
    private void notifyLoginSuccess(AccountInfo account) {
        if (WyGameHandler.loginCallback != null) {
            LoginInfo loginInfo = new LoginInfo(account.getUid(), account.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }

    @Override
    public void loginByWkAccount(AccountInfo account) {
        // The stored token goes to SdkConfig before the request. The login type sent is the
        // wy_login_type_wk_account string resource.
        SdkConfig.token = account.getToken();
        requestLogin(account, ResUtils.getString(ResUtils.getResId("wy_login_type_wk_account", "string")));
    }

    @Override
    public void showAccountList() {
        view.showAccountList(repository.getAccounts());
    }

}
