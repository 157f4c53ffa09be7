package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.wygamesdk.base.BasePresenter;

/**
 * 万游账号注册或登录的 p 层
 */
public interface AccountPresenter extends BasePresenter {

    /**
     * @param isLogin true 登录, false 注册
     */
    void loginOrRegister(boolean isLogin);

    /**
     * 校验账号和密码
     */
    void validateInput();
}
