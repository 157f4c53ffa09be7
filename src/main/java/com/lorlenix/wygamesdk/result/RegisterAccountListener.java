package com.lorlenix.wygamesdk.result;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;

/**
 * 新账号注册回调 (a new account was created)
 */
public interface RegisterAccountListener {

    /**
     * Receives the login info of the newly created account.
     */
    void onRegister(LoginInfo loginInfo);
}
