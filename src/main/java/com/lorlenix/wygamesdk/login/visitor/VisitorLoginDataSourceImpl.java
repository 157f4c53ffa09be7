/*
 * Backs the visitor data layer with shared helpers. Each login call builds its parameters with
 * RequestParamsBuilder and sends them through RetrofitUtils, passing the login type both inside
 * the parameters and as a separate argument. Token and account writes go to AccountDao.
 */
package com.lorlenix.wygamesdk.login.visitor;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * describe:游客登录数据层实现
 */
public class VisitorLoginDataSourceImpl implements VisitorLoginDataSource {
    @Override
    public void visitorLogin(Observer<ResponseBody> observer) {
        // A visitor login sends no uid, account or pwd; only the visitor type string is filled in.
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams("", "", "", "", ResUtils.getString(ResUtils.getResId("wy_login_type_visitor","string")), "", "", "", "", null),
                ResUtils.getString(ResUtils.getResId("wy_login_type_visitor","string")), observer);
    }

    @Override
    public void wxLogin(String wxCode, Observer<ResponseBody> observer) {
        // The wx code fills the sixth parameter slot, which visitorLogin leaves empty.
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams("", "", "", "", ResUtils.getString(ResUtils.getResId("wy_login_type_wx","string")), wxCode, "", "", "", null),
                ResUtils.getString(ResUtils.getResId("wy_login_type_wx","string")), observer);
    }

    @Override
    public void updateToken(String uid, String token) {
        AccountDao.updateToken(uid, token);
    }

    @Override
    public void checkToken(String uid, String account, String pwd, Observer<ResponseBody> observer) {
        // Read once so that the parameters and the login call carry the same type string.
        String loginType = ResUtils.getString(ResUtils.getResId("wy_login_type_check_token","string"));
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams(uid, "", account, pwd, loginType, "", "", "", "", null), loginType, observer);
    }

    @Override
    public void bindAccount(String uid, String account, String pwd, String token, String loginType, String phone) {
        // All six values go to AccountDao.upsert in the order they were received.
        AccountDao.upsert(uid, account, pwd, token, loginType, phone);
    }
}
