/*
 * View contract for password recovery: it supplies phone, code and new password, and shows
 * messages, the countdown and the recovered account.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

/**
 * 找回密码的 v 层
 */
public interface RecoverPwdView {

    void setPresenter(RecoverPwdPresenter presenter);

    String getPhone();

    String getCode();

    String getPassword();

    void showMsg(String msg);

    /**
     * 验证码发送成功后开始倒计时
     */
    void showCountDown();

    /**
     * 显示找回的账号和密码
     */
    void showAccountInfo(String account, String password);

    void closePage();
}
