/*
 * View contract for changing a password: it supplies the old and new passwords and can close its
 * fragment or activity.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

/**
 * 修改密码的 v 层
 */
public interface ChangePwdView {

    void setPresenter(ChangePwdPresenterContract presenter);

    String getOldPassword();

    String getNewPassword();

    void showMsg(String msg);

    /**
     * 结束修改密码界面
     */
    void finishActivity();

    void closeFragment();
}
