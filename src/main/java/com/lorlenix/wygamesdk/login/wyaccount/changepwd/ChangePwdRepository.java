package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

/**
 * 修改密码的数据层
 */
public interface ChangePwdRepository {

    /**
     * 两个密码都已加密; 当前登录的账号取自 SdkConfig
     */
    void changePassword(String encryptedOldPwd, String encryptedNewPwd, Observer<ResponseBody> observer);
}
