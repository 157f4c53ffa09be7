/*
 * Validates the recovery form and runs its two network calls. sendSmsCode checks the phone and
 * asks the model for a code. submitReset checks the phone and code, stores them in fields and
 * calls resetPassword, which checks the password length, encrypts it and sends the reset. Both
 * calls parse the response in a WyObserver and report through the view: a status other than "ok"
 * shows the server's errmsg, while success starts the countdown or shows the recovered account.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import okhttp3.ResponseBody;

public class RecoverPwdPresenterImpl implements RecoverPwdPresenter {

    /**
     * Recover password Model
     */
    private RecoverPwdModel model;

    /**
     * Recover password View
     */
    private RecoverPwdView view;

    /**
     * Phone Number
     */
    private String phone;

    /**
     * SMS Verification Code
     */
    private String code;

    /**
     * Hands itself to the view through setPresenter, which is how the fragment's clicks reach this
     * object.
     */
    public RecoverPwdPresenterImpl(RecoverPwdView view, RecoverPwdModel model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    private void showRecoveredAccount(String account, String password) {
        view.showAccountInfo(account, password);
    }

    @Override
    public void start() {

    }

    @Override
    public void sendSmsCode() {
        // Uses a local variable, so requesting a code doesn't change the phone field that
        // resetPassword reads.
        String phone = view.getPhone();
        if (!ResUtils.isPhoneNumber(phone)) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        model.requestSmsCode(phone, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // A null body and any exception while reading it, such as a null status, both
                    // end in the send-error message.
                    ResultSmsCodeBody body = getBody(ResultSmsCodeBody.class);
                    if (body != null) {
                        // The countdown starts only on "ok", so a rejected request leaves the
                        // button usable.
                        if (!body.getStatus().equals("ok")) {
                            LogUtils.log(body.getErrmsg());
                            view.showMsg(body.getErrmsg());
                        } else {
                            view.showCountDown();
                            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_verification_code_sent", "string")));
                        }
                    } else {
                        view.showMsg(ResUtils.getString(ResUtils.getResId("wy_verification_code_send_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_verification_code_send_error", "string")));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    @Override
    public void submitReset() {
        // Stored in fields because resetPassword reads phone and code from them, so it depends on
        // this method having set them first.
        phone = view.getPhone();
        if (!ResUtils.isPhoneNumber(phone)) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        code = view.getCode();
        // Only emptiness is checked here; the code itself is judged by the server.
        if (TextUtils.isEmpty(code)) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_verification_code", "string")));
            return;
        }
        resetPassword();
    }

    public void resetPassword() {
        // Final so that the observer can pass the plain password to showAccountInfo after success,
        // while only the encrypted form goes to the model.
        final String password = view.getPassword();
        // For example, with a minimum of 6, a trimmed entry of five characters stops here with the
        // length message and no request is sent.
        if (password.length() < ResUtils.getInteger(ResUtils.getResId("wy_pwd_min_length", "integer"))) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_pwd_length", "string")));
            return;
        }
        String encryptedPassword = EncryptUtils.encrypt(password);
        model.resetPassword(phone, code, encryptedPassword, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed reset call shows the failure message here, in addition to whatever the
                // parent onError does.
                view.showMsg(ResUtils.getString(ResUtils.getResId("wy_recover_pwd_fail", "string")));

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultResetPwdBody body = getBody(ResultResetPwdBody.class);
                    if (body != null) {
                        if (!body.getStatus().equals("ok")) {
                            LogUtils.log(body.getErrmsg());
                            view.showMsg(body.getErrmsg());
                        } else {
                            // Success also requires a user with a name, because that name is the
                            // account shown; an "ok" status without one is reported as a failure.
                            if (body.getUser() != null && body.getUser().getName() != null) {
                                view.showMsg(ResUtils.getString(ResUtils.getResId("wy_recover_pwd_successs", "string")));
                                String account = body.getUser().getName();
                                showRecoveredAccount(account, password);
                            } else {
                                view.showMsg(ResUtils.getString(ResUtils.getResId("wy_recover_pwd_fail", "string")));
                            }
                        }
                    } else {
                        view.showMsg(ResUtils.getString(ResUtils.getResId("wy_recover_pwd_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_recover_pwd_fail", "string")));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }
}
