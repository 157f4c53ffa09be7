/*
 * Supplies saved accounts to the first-login screen by delegating to Api.getLoggedinAccountList,
 * with no filtering or sorting here.
 */
package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.fusion.Api;

import java.util.List;

/**
 * describe:首次登录的数据层
 */
public class FirstLoginModel {

    /**
     * 本地保存的全部账号, 最近登录的在前
     */
    public List<AccountInfo> getAccountList() {
        return Api.getInstance().getLoggedinAccountList();
    }
}
