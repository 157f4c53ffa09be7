/*
 * Actions the login dialog can trigger on its presenter: the token check, switching account,
 * real-name checks, phone binding and password change.
 */
package com.lorlenix.wygamesdk.login;

import com.lorlenix.wygamesdk.base.BasePresenter;

/**
 * describe:登录弹窗的Presenter
 */
public interface LoginPresenter extends BasePresenter {

    /**
     * 用本地最近的账号校验token登录
     */
    void checkToken();

    void onSwitchAccountRequested();

    /**
     * @param action "1" 为强制实名
     */
    void onRealNameRequested(String action);

    void onBindPhoneRequested();

    void onChangePwdRequested();
}
