/*
 * Validates the phone and code read from a BindPhoneView, sends them through a BindPhoneModel, and
 * turns each server reply into a message or a view callback. The constructor registers this
 * presenter with the view, so creating the object is all the wiring the view needs. A reply whose
 * status is ok moves the view forward: a countdown after a code request, onBindSuccess after a
 * bind. Any other status shows the server's errmsg.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultBindPhone.ResultBindPhoneBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import okhttp3.ResponseBody;

/**
 * Presenter that handles bind phone logic.
 */
public class BindPhonePresenterImpl implements BindPhonePresenter {

    private BindPhoneModel model;

    private BindPhoneView view;


    public BindPhonePresenterImpl(BindPhoneView view, BindPhoneModel model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);

    }

    @Override
    public void start() {

    }

    @Override
    public void requestSmsCode() {
        final String phoneNum = this.view.getPhone();
        // Checked before any request, so an invalid number never reaches the model.
        if (!ResUtils.isPhoneNumber(phoneNum)) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        model.requestSmsCode(phoneNum, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                // onError only calls the base observer, so a failed code request shows no message
                // from this class, unlike bindPhone.
                super.onError(e);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // A null result from getBody and any exception while reading it both end in
                    // the send-error message. The countdown starts only on status ok.
                    ResultSmsCodeBody result = getBody(ResultSmsCodeBody.class);
                    if (result != null) {
                        if (!result.getStatus().equals("ok")) {
                            LogUtils.error(result.getErrmsg());
                            view.showMsg(result.getErrmsg());
                        } else {
                            view.startCountDown();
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
    public void bindPhone(String uid) {
        final String phoneNum = this.view.getPhone();
        // The phone is checked first and then the code, so when both are wrong only the phone
        // message shows.
        if (!ResUtils.isPhoneNumber(phoneNum)) {
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        String code = this.view.getCode();
        if(TextUtils.isEmpty(code)){
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_verification_code", "string")));
            return;
        }
        model.bindPhone(uid, phoneNum, code, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Unlike requestSmsCode, a transport error here shows the bind-failed message.
                view.showMsg(ResUtils.getString(ResUtils.getResId("wy_bind_phone_faild", "string")));
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultBindPhoneBody result = getBody(ResultBindPhoneBody.class);
                    if (result != null) {
                        if (result.getStatus().equals("ok")) {
                            // The success toast is shown before onBindSuccess, which may push the
                            // next page.
                            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_bind_phone_succcess", "string")));
                            view.onBindSuccess();
                        } else {
                            LogUtils.error(result.getErrmsg());
                            view.showMsg(result.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResUtils.getString(ResUtils.getResId("wy_bind_phone_faild", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception while parsing reports a verification-code error, not the
                    // bind-failed message used for a null body.
                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_verification_code_error", "string")));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }
}
