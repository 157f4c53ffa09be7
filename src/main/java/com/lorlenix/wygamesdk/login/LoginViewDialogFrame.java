/*
 * Hosts every login screen inside one shared, non-cancelable dialog fragment that also serves as
 * the LoginView. Callers obtain the instance through get() and call show with an open type.
 * onCreate turns that type into a presenter call, and each view method then builds a child
 * fragment, attaches a presenter where one is needed, and swaps it into a single container. A
 * Handler posts the delayed token check, and onDestroy removes it. allowLoginFlow is a public
 * static flag that open types 2 to 4 clear.
 */
package com.lorlenix.wygamesdk.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneModel;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneModelImpl;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhonePresenterImpl;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.LoginSelectPresenterImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchAccountModel;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdFragment;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdModel;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdPresenter;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;

public class LoginViewDialogFrame extends BaseDialogFragment implements LoginView {
    public static boolean isLoginShowing;
    private static volatile LoginViewDialogFrame instance;

    private LoginPresenter presenter;
    private LoggingInDialog loggingInDialog;
    private Handler handler = new Handler();
    /**
     * Starts true and is set false here only when the dialog opens directly on a single account
     * screen (change password, bind phone or real name).
     */
    public static boolean allowLoginFlow = true;
    /**
     * Calls the presenter that dispatchOpenType registered; postDelayedLogin is reached only
     * through that presenter's start, so presenter is already set.
     */
    private Runnable tokenCheckTask = new Runnable() {
        @Override
        public void run() {
            presenter.checkToken();
        }
    };


    /**
     * replace removes whichever child screen is showing, so only one screen occupies wy_content_fl
     * at a time; commit schedules the change instead of applying it immediately.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(ResUtils.getResId("wy_content_fl", "id"), fragment);
        transaction.commit();
    }

    /**
     * Set by show and read in onCreate, so it must be assigned before the fragment is created; an
     * empty value only shows a parameter-error toast.
     */
    private String openType= "";

    /**
     * Building LoginPresenterImpl registers it through setPresenter, so presenter is set before
     * the switch below uses it.
     */
    private void dispatchOpenType(String openType) {

        LoginModel loginModel = new LoginModelImpl();
        new LoginPresenterImpl(this, loginModel);
        // Integer.valueOf throws NumberFormatException for non-numeric text. A number outside 0 to
        // 4, such as "7", reaches the default branch, which reports a failed login with a null
        // account.
        int type = Integer.valueOf(openType);
        switch (type) {
            case 0:
                presenter.start();
                break;
            case 1:
                presenter.onSwitchAccountRequested();
                break;
            case 2:
                allowLoginFlow = false;
                presenter.onChangePwdRequested();
                break;
            case 3:
                allowLoginFlow = false;
                presenter.onBindPhoneRequested();
                break;
            case 4:
                allowLoginFlow = false;
                // The global realNameForce is passed through, and "1" there makes verification
                // required.
                presenter.onRealNameRequested(SdkConfig.realNameForce);
                break;
            default:
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
                WyGameHandler.onLoginResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
                break;
        }

    }


    /**
     * Double-checked locking on the volatile field creates one instance and reuses it until
     * onRemove clears it.
     */
    public static LoginViewDialogFrame get() {
        if (instance == null) {
            synchronized (LoginViewDialogFrame.class) {
                if (instance == null) {
                    instance = new LoginViewDialogFrame();
                }
            }
        }
        return instance;
    }


    /**
     * 关闭登录加载框.
     */
    @Override
    public void dismissLoading() {
        // Does nothing when the loader was never created or is already hidden.
        if (loggingInDialog != null && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
    }



    /**
     * The dialog is shown on the static instance, while openType is stored on the receiver; these
     * are the same object when called as get().show(...). openType also serves as the fragment
     * tag.
     */
    public void show(Activity activity,String openType) {
        this.openType =openType;
        if (activity != null) {
            instance.show(activity.getFragmentManager(), openType);
            instance.setCancelable(false);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
            LogUtils.error("登录参数异常：activity is null.");
        }
    }


    @Override
    public void showSwitchAccount(AccountInfo accountInfo) {
        // The account travels as a Parcelable under a key taken from a string resource, and the
        // presenter built next is not stored in this class.
        SwitchLoggedinAccountFragment fragment = SwitchLoggedinAccountFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        fragment.setArguments(bundle);
        SwitchAccountModel model = new SwitchAccountModel();
        new LoginSelectPresenterImpl(fragment, model);
        showFragment(fragment);
    }

    @Override
    public void showAskBindPhone(AccountInfo accountInfo, String action) {
        Fragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        // The action label, such as "mobile_must&real_name", goes to the ask-bind-phone screen
        // under the wy_real_name_action key.
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), action);
        askBindPhoneFragment.setArguments(bundle);
        showFragment(askBindPhoneFragment);
    }

    @Override
    public void showRealName(AccountInfo accountInfo, boolean require) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        // Whether verification is required travels under the wy_is_coerce key.
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), require);
        realNameFragment.setArguments(bundle);
        showFragment(realNameFragment);
    }

    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginResult(boolean isSuccess, AccountInfo accountInfo, String error) {
        // Forwards the result unchanged to WyGameHandler.
        WyGameHandler.onLoginResult(isSuccess, accountInfo, error);
    }


    @Override
    public void postDelayedLogin() {
        // The delay comes from the wy_delayed_login_duration integer resource and is taken in
        // milliseconds.
        handler.postDelayed(tokenCheckTask, ResUtils.getInteger(ResUtils.getResId("wy_delayed_login_duration", "integer")));
    }

    /**
     * 绑定手机号.
     */
    @Override
    public void showBindPhone() {
        BindPhoneFragment fragment = BindPhoneFragment.newInstance();
        // No stored account is read here; the account is rebuilt from SdkConfig's uid, name and
        // token, with empty fields elsewhere and the current time, and the action is fixed to
        // "none".
        AccountInfo accountInfo = new AccountInfo(SdkConfig.uid, SdkConfig.account, "", SdkConfig.token, "", "", System.currentTimeMillis());
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), "none");
        fragment.setArguments(bundle);
        BindPhoneModel model = new BindPhoneModelImpl();
        new BindPhonePresenterImpl(fragment, model);
        showFragment(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dispatchOpenType runs before onCreateView inflates the container; this works because
        // commit in showFragment only schedules the replacement.
        setStyle(STYLE_NO_FRAME, ResUtils.getResId("wy_transparent_theme", "style"));
        if (!TextUtils.isEmpty(openType)) {
            dispatchOpenType(openType);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
            LogUtils.error("登录参数异常：openType is null.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResUtils.getResId("wy_activity_login", "layout"), container, false);
    }


    @Override
    public void onDestroy() {
        // Removing the pending callback means a closed dialog never starts the delayed token
        // check.
        super.onDestroy();
        // 弹窗关闭后不再执行延迟的token校验
        handler.removeCallbacks(tokenCheckTask);
    }

    /**
     * Dismisses the dialog and clears the singleton, so the next get() builds a fresh instance.
     */
    public void onRemove() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    @Override
    public void showFirstLogin() {
        FirstLoginFragment fragment = FirstLoginFragment.newInstance();

        FirstLoginModel model = new FirstLoginModel();

        new FirstLoginPresenterImpl(fragment, model);

        showFragment(fragment);
    }

    /**
     * 显示修改密码.
     */
    @Override
    public void showChangePwd() {
        ChangePwdFragment fragment = ChangePwdFragment.newInstance();
        ChangePwdModel changePwdModel = new ChangePwdModel();
        new ChangePwdPresenter(fragment, changePwdModel);
        showFragment(fragment);
    }

    @Override
    public void showMsg(String message) {
        // Every message from the presenter, server error text included, is shown as a toast.
        ToastUtils.show(message);
    }

}
