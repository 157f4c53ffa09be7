/*
 * View side of phone-number login: it supplies the typed phone number and code, shows messages,
 * starts the resend countdown, and opens the bind-phone, real-name or final-result step.
 */
package com.lorlenix.wygamesdk.login.phone;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * 手机号验证码登录的 v 层
 */
public interface PhoneLoginView {

    void setPresenter(PhoneLoginPresenter presenter);

    String getPhoneNumber();

    String getVerificationCode();

    void showMsg(String msg);

    void showErrorMsg(String msg);

    /**
     * 验证码发送成功后开始倒计时
     */
    void startCountDown();

    /**
     * 打开询问绑定手机页面
     */
    void navigateToAskBind(AccountInfo accountInfo, String action);

    /**
     * 打开实名认证页面
     */
    void navigateToRealName(AccountInfo accountInfo, boolean coerce);

    /**
     * 登录流程结束
     */
    void handleLoginResult(boolean isSuccess, AccountInfo accountInfo, String msg);
}
