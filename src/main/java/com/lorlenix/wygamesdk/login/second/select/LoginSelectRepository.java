/*
 * Data contract behind account selection: a server login call, plus local account storage that can
 * be listed, saved to, and deleted from by uid.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * describe:登录选择账户功能-数据层
 */
public interface LoginSelectRepository {

    /**
     * 账号密码校验登录
     */
    void login(String account, String pwd, String loginType, Observer<ResponseBody> observer);

    /**
     * 删除uid对应的本地账号
     */
    void deleteAccount(String uid);

    void saveAccount(AccountInfo accountInfo);

    /**
     * 本地保存的全部账号(可修改的列表)
     */
    List<AccountInfo> getAccounts();
}
