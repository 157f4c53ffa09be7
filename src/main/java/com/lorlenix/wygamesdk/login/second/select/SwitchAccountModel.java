/*
 * Data layer for account selection. Login goes to the server through RetrofitUtils. Delete and
 * save act on local storage through AccountDao, and the account list comes from Api.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import java.util.List;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * describe:登录选择账户功能-数据层实现
 */
public class SwitchAccountModel implements LoginSelectRepository {

    @Override
    public void login(String account, String pwd, String loginType, Observer<ResponseBody> observer) {
        // Only the account, password and login type are filled in; every other login parameter is
        // an empty string or null. The login type is also passed separately to
        // RetrofitUtils.login.
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams("", "", account, pwd, loginType, "", "", "", "", null),
                loginType, observer);
    }

    @Override
    public void deleteAccount(String uid) {
        // The uid goes in the argument array for the "?" placeholder and is not joined into the
        // selection text.
        AccountDao.delete("uid = ?", new String[]{uid});
    }

    @Override
    public void saveAccount(AccountInfo accountInfo) {
        AccountDao.upsert(accountInfo.getUid(), accountInfo.getAccount(), accountInfo.getPwd(), accountInfo.getToken(),
                accountInfo.getLoginType(), accountInfo.getPhone());
    }

    @Override
    public List<AccountInfo> getAccounts() {
        return Api.getInstance().getLoggedinAccountList();
    }
}
