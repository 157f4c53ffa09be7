/*
 * View contract for account login or registration. It supplies the typed account and password,
 * controls the loading overlay, and receives the outcome or the follow-up prompts for phone
 * binding and real-name verification.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * 万游账号注册或登录的 v 层
 */
public interface AccountView {

    void setPresenter(AccountPresenter presenter);

    String getAccount();

    String getPassword();

    void showMsg(String msg);

    /**
     * 登录流程结束
     */
    void onLoginSuccess(boolean isSuccess, AccountInfo accountInfo, String msg);

    /**
     * 打开询问绑定手机页面
     */
    void showVerifyDialog(AccountInfo accountInfo, String action);

    /**
     * 打开实名认证页面
     */
    void showRealNameDialog(AccountInfo accountInfo, boolean coerce);

    /**
     * 取消登录中悬浮框
     */
    void dismissLoading();

    /**
     * 输入校验通过, 显示登录中并延迟登录或注册
     */
    void onInputValid();
}
