/*
 * Checks the two passwords from the change-password view, encrypts them, and sends them through
 * the repository. The constructor links itself to the view, so the view can call
 * submitChangePassword afterwards. On an ok reply it closes the flow, removes the float balls,
 * fires the logout listener, stores the new encrypted password for the current uid and, one second
 * later, starts an account switch. Any other outcome shows a message and leaves the form open.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import android.os.Handler;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.result.ResultChangePwd.ResultChangePwdBody;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import okhttp3.ResponseBody;

/**
 * 更改密码的 p 层
 */
public class ChangePwdPresenter implements ChangePwdPresenterContract{
    private ChangePwdView view;
    private ChangePwdRepository repository;

    public ChangePwdPresenter(ChangePwdView view, ChangePwdRepository repository) {
        this.view = view;
        this.repository = repository;
        // This call is what gives the view its presenter; until it runs, the view has nothing to
        // submit to.
        view.setPresenter(this);
    }

    @Override
    public void submitChangePassword() {
        String oldPwd = view.getOldPassword();//旧密码
        String newPwd = view.getNewPassword();//新密码

        // Both lengths are compared with the same integer resource; with a minimum of 6, a new
        // password "abc12" (5) stops here with wy_pwd_length and no request is sent.
        if(newPwd.length()<ResUtils.getInteger(ResUtils.getResId("wy_pwd_min_length", "integer"))||
                oldPwd.length()<ResUtils.getInteger(ResUtils.getResId("wy_pwd_min_length", "integer"))){
            view.showMsg(ResUtils.getString(ResUtils.getResId("wy_pwd_length", "string")));
            return;
        }


        // Final because the encrypted new password is used again inside the callback to update the
        // local account record.
        final String encryptedOldPwd = EncryptUtils.encrypt(oldPwd);
        final String encryptedNewPwd = EncryptUtils.encrypt(newPwd);
        repository.changePassword(encryptedOldPwd, encryptedNewPwd, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showMsg(ResUtils.getString(ResUtils.getResId("wy_recover_pwd_fail", "string")));
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // A null parse result and any exception, including a null status, end in the
                    // same wy_recover_pwd_fail message.
                    ResultChangePwdBody body = getBody(ResultChangePwdBody.class);
                    if (body != null) {
                        if (body.getStatus().equals("ok")) {
                            view.finishActivity();//修改密码成功，关闭界面
                            FloatingMagnetView.removeFloatBallSidebar();//修改密码成功，移除侧边栏全局浮球
                            WyGameHandler.removeFloatBall();//移除全局浮球
                            // The logout listener is optional; without one the local password is
                            // still updated and the switch still runs.
                            if (WyGame.sSwitchAccountListener != null) {
                                //执行登出回调
                                WyGame.sSwitchAccountListener.onLogout();
                            }
                            //更新本地保存的密码
                            AccountDao.updatePwd(SdkConfig.uid, encryptedNewPwd);
                            //延迟1秒后，执行切换账号操作
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 1000 ms after the reply was handled, after all the
                                    // steps above have completed.
                                    WyGame.switchAccount();
                                }
                            }, 1000);
                        } else {
                            // A status other than ok: the server's errmsg is logged and shown to
                            // the user as it is.
                            LogUtils.error(body.getErrmsg());
                            view.showMsg(body.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResUtils.getString(ResUtils.getResId("wy_recover_pwd_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error("Exception:" + e);
                    view.showMsg(ResUtils.getString(ResUtils.getResId("wy_recover_pwd_fail", "string")));
                }
            }

            // Left empty, so the Disposable is not kept and the request cannot be cancelled from
            // this class.
            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    @Override
    public void start() {

    }
}
