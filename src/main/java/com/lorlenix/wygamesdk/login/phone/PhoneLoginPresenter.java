package com.lorlenix.wygamesdk.login.phone;

import com.lorlenix.wygamesdk.base.BasePresenter;

/**
 * 手机号验证码登录的 p 层
 */
public interface PhoneLoginPresenter extends BasePresenter {

    /**
     * 获取登录验证码
     */
    void requestSmsCode();

    /**
     * 手机号加验证码登录
     */
    void login();
}
