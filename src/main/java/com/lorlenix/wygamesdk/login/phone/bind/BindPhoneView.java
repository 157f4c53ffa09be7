/*
 * View contract for binding a phone: it supplies the typed phone and code, shows messages, and
 * starts the countdown.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

/**
 * 绑定手机的 v 层
 */
public interface BindPhoneView {

    void setPresenter(BindPhonePresenter presenter);

    String getPhone();

    String getCode();

    void showMsg(String msg);

    /**
     * 验证码发送成功后开始倒计时
     */
    void startCountDown();

    /**
     * 绑定成功, 继续登录流程
     */
    void onBindSuccess();
}
