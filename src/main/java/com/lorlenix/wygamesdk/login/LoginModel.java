package com.lorlenix.wygamesdk.login;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * describe:登录弹窗的数据层
 */
public interface LoginModel {

    /**
     * 是否首次登录: 本地没有保存的账号时返回true(打开选择登录方式页面), 否则用最近的账号自动登录.
     */
    boolean hasAccount();

    /**
     * 本地最近登录的账号
     */
    AccountInfo getCurrentAccount();

    void login(String account, String pwd, String loginType, Observer<ResponseBody> observer);

    void saveAccount(AccountInfo accountInfo);
}
