/*
 * Screens and callbacks the login presenter drives. It chooses between the first-login page,
 * delayed auto-login and the follow-up pages, then reports the outcome through onLoginResult,
 * passing an error text on failure.
 */
package com.lorlenix.wygamesdk.login;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * describe:登录弹窗的View
 */
public interface LoginView {

    void setPresenter(LoginPresenter presenter);

    /**
     * 首次登录(选择登录方式)
     */
    void showFirstLogin();

    /**
     * 延时后自动登录
     */
    void postDelayedLogin();

    /**
     * 切换账号
     */
    void showSwitchAccount(AccountInfo accountInfo);

    /**
     * 询问是否绑定手机
     */
    void showAskBindPhone(AccountInfo accountInfo, String action);

    /**
     * 实名认证
     */
    void showRealName(AccountInfo accountInfo, boolean require);

    /**
     * 绑定手机号
     */
    void showBindPhone();

    /**
     * 修改密码
     */
    void showChangePwd();

    void showMsg(String message);

    void dismissLoading();

    /**
     * 登录结果
     */
    void onLoginResult(boolean isSuccess, AccountInfo accountInfo, String error);
}
