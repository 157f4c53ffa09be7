package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import com.lorlenix.wygamesdk.base.BasePresenter;

/**
 * 修改密码的 p 层
 */
public interface ChangePwdPresenterContract extends BasePresenter {

    /**
     * 校验新旧密码后提交修改
     */
    void submitChangePassword();
}
