/*
 * Implements the data source: login and register requests go through RetrofitUtils with parameters
 * from RequestParamsBuilder, and login details go to AccountDao for storage.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * 数据访问类实例
 */
public class WyAccountRepository implements WyAccountDataSource {

    @Override
    public void login(String account, String password, Observer<ResponseBody> observer){
        // The account login type string is read twice, once inside the parameters and once as a
        // separate argument. The other parameter slots get empty strings or null.
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams("","",account,password,
                        ResUtils.getString(ResUtils.getResId("wy_login_type_wk_account","string")),"","","","",null),
                                                ResUtils.getString(ResUtils.getResId("wy_login_type_wk_account","string")),observer);
    }

    @Override
    public void saveLoginInfo(String userId,String account,String password,String token, String loginType, String phone){
        // All six values are passed to AccountDao.upsert unchanged.
        AccountDao.upsert(userId,account,password,token,loginType,phone);
    }

    @Override
    public void register(String account,String password,Observer<ResponseBody> observer){
        RetrofitUtils.getInstance().register(RequestParamsBuilder.getInstance().buildRegisterParams(account,password),observer);
    }
}
