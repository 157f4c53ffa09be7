/*
 * Contract for the first-login screen: each method maps one login choice, or the saved-account
 * lookup, to a view action.
 */
package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * describe:首次登录(选择登录方式)的Presenter
 */
public interface FirstLoginPresenter {

    /**
     * 本地保存的账号, 不为null
     */
    List<AccountInfo> getAccountList();

    void visitorLogin();

    void accountLogin();

    void mobileLogin();

    void wxLogin(String code);

    void signLogin(String uid, String token);
}
