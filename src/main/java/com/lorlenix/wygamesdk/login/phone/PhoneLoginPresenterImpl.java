/*
 * Validates the phone login form, asks the repository for an SMS code or a code login, and turns
 * the server's reply into view calls. On a successful login it may first report a newly created
 * account. It then reads the reply's action list to choose between the bind-phone screen, the
 * real-name screen or finishing the login. Last, it sets the global token and account and hands
 * the account to the repository to store. Server errors are shown as the server's errmsg; a
 * missing or unreadable body falls back to a generic resource message.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class PhoneLoginPresenterImpl implements PhoneLoginPresenter {
    private PhoneLoginView view;
    private PhoneLoginRepository repository;

    public PhoneLoginPresenterImpl(PhoneLoginView phoneLoginView, PhoneLoginRepository phoneLoginRepository) {
        repository = phoneLoginRepository;
        view = phoneLoginView;
        // Wires the view back to this presenter, so the view's click handlers only work once this
        // constructor has run.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void requestSmsCode() {
        String phoneNum = view.getPhoneNumber();
        // Unlike login, no separate empty check is made here; ResUtils.isPhoneNumber alone
        // decides.
        if (!ResUtils.isPhoneNumber(phoneNum)) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }

        repository.requestVerificationCode(phoneNum, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody o) {
                super.onNext(o);
                try {
                    // A null body, a status other than "ok" or any exception each end in a toast,
                    // and only "ok" also starts the countdown. A null status throws on equals and
                    // lands in the catch, which shows the send-error message.
                    ResultSmsCodeBody smsBean = getBody(ResultSmsCodeBody.class);
                    String msg;
                    if (smsBean != null) {
                        if (!smsBean.getStatus().equals("ok")) {
                            LogUtils.error(smsBean.getErrmsg());
                            msg = smsBean.getErrmsg();
                        } else {
                            view.startCountDown();
                            msg = ResUtils.getString(ResUtils.getResId("wy_verification_code_sent", "string"));
                        }
                    } else {
                        msg = ResUtils.getString(ResUtils.getResId("wy_verification_code_send_error", "string"));
                    }
                    view.showMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_verification_code_send_error", "string")));
                }
            }

            @Override
            public void onError(Throwable t) {
                // Transport errors are left to WyObserver; this class shows no message for them.
                super.onError(t);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    @Override
    public void login() {
        // 验证手机号
        String phoneNum = this.view.getPhoneNumber();
        // Checks run in order (empty number, number format, empty code), and the first failure
        // shows its own message and stops before any request is sent.
        if (TextUtils.isEmpty(phoneNum)) {
            this.view.showErrorMsg(ResUtils.getString(ResUtils.getResId("wy_phone_number_can_not_be_empty", "string")));
            return;
        }
        if (!ResUtils.isPhoneNumber(phoneNum)) {
            this.view.showErrorMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        // 验证验证码
        String verificationCode = this.view.getVerificationCode();
        if (TextUtils.isEmpty(verificationCode)) {
            this.view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_verification_code", "string")));
            return;
        }

        repository.loginWithCode(phoneNum, verificationCode, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody o) {
                super.onNext(o);
                try {
                    ResultLoginBody body = getBody(ResultLoginBody.class);
                    String msg;
                    if (body != null) {
                        // As with the SMS reply, a null status throws on equals and ends in the
                        // catch's network-failure toast.
                        if (!body.getStatus().equals("ok")) {
                            LogUtils.error(body.getErrmsg());
                            msg = body.getErrmsg();
                        } else {
                            if (body.getUser() != null) {
                                // A created flag of "1" marks a new account, which is registered
                                // with FusionUtil as a mobile signup and, if a register listener
                                // is set, reported to it with uid and token before the normal
                                // login path continues.
                                if (body.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("mobile", body.getUser().getId());
                                    if (WyGame.sRegisterAccountListener != null) {
                                        LoginInfo info = new LoginInfo(body.getUser().getId(), body.getUser().getToken());
                                        WyGame.sRegisterAccountListener.onRegister(info);
                                    }
                                }
                                // The account stores the phone-code login type string from
                                // resources and the local time at which this reply arrived.
                                AccountInfo info = new AccountInfo(body.getUser().getId(),
                                        body.getUser().getName(), body.getUser().getPassword(),
                                        body.getUser().getToken(), ResUtils.getString(ResUtils.getResId("wy_login_type_phone_verification_code", "string")), "", System.currentTimeMillis());
                                // Navigation or the final login result happens here, before
                                // loginAndSave sets SdkConfig.token and account; the return that
                                // follows skips the closing toast, so a success shows no message.
                                handleLoginActions(info, body);
                                loginAndSave(body.getUser().getId(), body.getUser().getName(), body.getUser().getPassword(), body.getUser().getToken(), phoneNum);
                                return;
                            } else {
                                // An "ok" status without a user is treated like a network failure.
                                msg = ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string"));
                            }
                        }
                    } else {
                        msg = ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string"));
                    }
                    view.showMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail_please_check_network", "string")));
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Builds one action string from the server's list and routes by it. Each entry of type mobile
     * or real_name sets its part, and force "1" adds the _must suffix; a later entry of the same
     * type overwrites an earlier one. The parts are joined mobile first, then "&", then real name.
     * Example: [mobile force "0", real_name force "1"] gives "mobile&real_name_must".
     */
    private void handleLoginActions(AccountInfo info, ResultLoginBody body) {
        String actions = "";
        boolean subscribe = false;
        List<ResultLoginActions> list = body.getActions();
        if (list != null && list.size() > 0) {
            String mobileAction = "";
            String realNameAction = "";
            for (ResultLoginActions action : list) {
                if (action.getType().equals("subscribe")) {
                    subscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1")) {
                        mobileAction = "mobile_must";
                    } else {
                        mobileAction = "mobile";
                    }
                }
                if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {
                        realNameAction = "real_name_must";
                    } else {
                        realNameAction = "real_name";
                    }
                }
            }
            if (!mobileAction.equals("") && !realNameAction.equals("")) {
                actions = mobileAction + "&" + realNameAction;
            } else if (mobileAction.equals("") && realNameAction.equals("")) {
                actions = "";
            } else {
                actions = mobileAction + realNameAction;
            }
        }
        if (WyGameHandler.loginRetry) { // 重试登录时先回调游戏的登录监听
            notifyLoginListener(info);
        }
        // mqttEnabled is overwritten on every login and becomes false when no subscribe entry is
        // present, including when the list is empty or null.
        SdkConfig.mqttEnabled = subscribe;
        if (!actions.equals("")) {
            switch (actions) {
                case "mobile_must":
                    view.navigateToAskBind(info, "mobile_must");
                    return;
                case "mobile":
                    // If no-remind is set and its stored time is under 24 hours (86,400,000 ms)
                    // ago, break leaves the switch and the login completes without the bind
                    // prompt; otherwise the optional bind screen is shown.
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        long lastTimeMillis = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - lastTimeMillis < 24 * 60 * 60 * 1000) {
                            break;
                        }
                    }
                    view.navigateToAskBind(info, "mobile");
                    return;
                case "real_name_must":
                    view.navigateToRealName(info, true);
                    return;
                case "real_name":
                    view.navigateToRealName(info, false);
                    return;
                case "mobile&real_name_must":
                    // Inside the no-remind window the bind prompt is skipped and the forced
                    // real-name screen opens directly; outside it the bind screen receives the
                    // combined action.
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        long lastTimeMillis = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - lastTimeMillis < 24 * 60 * 60 * 1000) {
                            view.navigateToRealName(info, true);
                            return;
                        }
                    }
                    view.navigateToAskBind(info, "mobile&real_name_must");
                    return;
                case "mobile&real_name":
                    // Same window check as above, but skipping the bind prompt leads to the
                    // optional real-name screen.
                    if (SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        long lastTimeMillis = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - lastTimeMillis < 24 * 60 * 60 * 1000) {
                            view.navigateToRealName(info, false);
                            return;
                        }
                    }
                    view.navigateToAskBind(info, "mobile&real_name");
                    return;
                case "mobile_must&real_name":
                    // Forced binding ignores the no-remind setting in both of its combined cases.
                    view.navigateToAskBind(info, "mobile_must&real_name");
                    return;
                case "mobile_must&real_name_must":
                    view.navigateToAskBind(info, "mobile_must&real_name_must");
                    return;
                default:
                    break;
            }

        }
        // Reached when the list is empty or null, or when the optional mobile prompt was
        // suppressed; every other action returns after navigating.
        view.handleLoginResult(true, info, "");
    }

    /**
     * Builds the game-facing LoginInfo from uid and token only, and does nothing when no login
     * callback is registered.
     */
    private void notifyLoginListener(AccountInfo accountInfo) {
        if (WyGameHandler.loginCallback != null) {
            LoginInfo info = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameHandler.loginCallback.onSuccess(info);
        }
    }

    /**
     * Sets the global session first, then stores the account with its password encrypted and the
     * phone number.
     */
    private void loginAndSave(String uid, String userName, String password, String token, String phoneNum) {
        SdkConfig.token = token;
        SdkConfig.account = userName;
        // The password is encrypted here, so the repository gets only the encrypted form, together
        // with the phone-code login type and the number the user typed.
        repository.reportLogin(uid, userName, EncryptUtils.encrypt(password), token, ResUtils.getString(ResUtils.getResId("wy_login_type_phone_verification_code", "string")), phoneNum);
    }

}
