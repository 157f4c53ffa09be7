package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * describe:首次登录的数据层
 */
public class FirstLoginModel {

    /**
     * 本地保存的全部账号, 最近登录的在前
     */
    public List<AccountInfo> getAccountList() {
        List<AccountInfo> accountList = new ArrayList<>();
        AccountCursor accountCursor = new AccountCursor(AccountDao.queryAll());
        try {
            accountCursor.moveToFirst();
            while (!accountCursor.isAfterLast()) {
                accountList.add(accountCursor.getAccountInfo());
                accountCursor.moveToNext();
            }
        } finally {
            accountCursor.close();
        }
        return accountList;
    }
}
