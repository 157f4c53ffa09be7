/*
 * Data contract for the login dialog: read locally saved accounts, send a login request whose
 * answer goes to an observer, and store an account.
 */
package com.lorlenix.wygamesdk.login;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * describe:登录弹窗的数据层
 */
public interface LoginModel {

    /**
     * 本地是否保存了账号: 有则用最近的账号自动登录, 否则打开选择登录方式页面.
     */
    boolean hasAccount();

    /**
     * 本地最近登录的账号
     */
    AccountInfo getCurrentAccount();

    void login(String account, String pwd, String loginType, Observer<ResponseBody> observer);

    void saveAccount(AccountInfo accountInfo);
}
