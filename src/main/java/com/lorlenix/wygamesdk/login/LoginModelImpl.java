/*
 * Implements LoginModel using AccountDao for the local account table and RetrofitUtils for the
 * network call.
 */
package com.lorlenix.wygamesdk.login;

import android.database.Cursor;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * describe:登录弹窗的数据层实现
 */
public class LoginModelImpl implements LoginModel {

    @Override
    public boolean hasAccount() {
        // Counts every stored row and closes the cursor before returning; zero rows gives false.
        Cursor cursor = AccountDao.queryAll();
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    @Override
    public AccountInfo getCurrentAccount() {
        AccountInfo accountInfo = null;
        // 按timestamp倒序, 第一行为最近登录的账号
        AccountCursor accountCursor = new AccountCursor(AccountDao.queryAll());
        try {
            if (accountCursor.moveToFirst()) {
                accountInfo = accountCursor.getAccountInfo();
            }
        } finally {
            accountCursor.close();
        }
        return accountInfo;
    }

    @Override
    public void login(String account, String pwd, String loginType, Observer<ResponseBody> observer) {
        // Only the account, password and login type are filled; the other parameters are empty
        // strings or null. loginType is also passed to RetrofitUtils.login itself.
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams("", "", account, pwd, loginType, "", "", "", "", null),
                loginType, observer);
    }

    @Override
    public void saveAccount(AccountInfo accountInfo) {
        // The timestamp in AccountInfo is not passed; upsert receives only the six text fields.
        AccountDao.upsert(accountInfo.getUid(), accountInfo.getAccount(), accountInfo.getPwd(), accountInfo.getToken(),
                accountInfo.getLoginType(), accountInfo.getPhone());
    }
}
