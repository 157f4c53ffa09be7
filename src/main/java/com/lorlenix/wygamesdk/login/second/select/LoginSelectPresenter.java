/*
 * Presenter contract for choosing a saved account: it lists local accounts, deletes one by uid,
 * and logs in with the chosen account.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * describe:登录选择账户功能-Presenter
 */
public interface LoginSelectPresenter extends BasePresenter {

    /**
     * 删除本地保存的账号
     *
     * @param uid 被清除账号的uid
     */
    void deleteAccount(String uid);

    /**
     * 用选中的账号登录
     */
    void loginByWkAccount(AccountInfo account);

    void showAccountList();
}
