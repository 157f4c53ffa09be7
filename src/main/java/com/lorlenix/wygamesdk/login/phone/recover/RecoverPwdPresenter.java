package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.wygamesdk.base.BasePresenter;

/**
 * 找回密码的 p 层
 */
public interface RecoverPwdPresenter extends BasePresenter {

    /**
     * 获取找回密码的验证码
     */
    void sendSmsCode();

    /**
     * 校验输入后重置密码
     */
    void submitReset();
}
