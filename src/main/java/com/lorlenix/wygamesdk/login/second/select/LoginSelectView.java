/*
 * View contract for account selection. It exposes each screen a login can lead to: phone binding,
 * real-name verification, the account list, or finishing with a result and message.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * describe:登录选择账户功能-View
 */
public interface LoginSelectView {

    void setPresenter(LoginSelectPresenter presenter);

    /**
     * 取消登录框(并移除当前页面)
     */
    void hideLoading();

    void openBindPhone(AccountInfo accountInfo, String action);

    void openRealName(AccountInfo accountInfo, boolean coerce);

    /**
     * 弹出本地账号列表
     */
    void showAccountList(List<AccountInfo> accounts);

    void finishLogin(boolean success, AccountInfo accountInfo, String msg);

    void showMsg(String msg);
}
