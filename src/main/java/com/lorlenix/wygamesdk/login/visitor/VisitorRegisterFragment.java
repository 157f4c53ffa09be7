/*
 * Runs the visitor-login step and hands the player to whatever comes next. When the activity is
 * created, it picks one of three starts from its arguments: a wx code goes to
 * presenter.loginWeChat, a saved account with the visitor login type goes to presenter.login, and
 * anything else calls presenter.registerVisitor. After a registration, the account panel is
 * captured to an image once storage permission is settled, and a countdown then feeds
 * onLoginSuccess. That method maps the server actions to a bind-phone, real-name or finish step.
 * onLoginResult shows the user agreement first until its shown flag is set.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.LoginSelectPresenterImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchAccountModel;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.List;

public class VisitorRegisterFragment extends BaseFragment implements VisitorLoginView {
    /**
     * Assigned through setPresenter. onActivityCreated uses it without a null check, so it must be
     * set before the activity is created.
     */
    private VisitorLoginPresenter presenter;
    private LinearLayout rootLayout;
    private TextView tipsText;
    private TextView accountText;
    private TextView pwdText;
    private TextView countDownText;
    private ProgressBar countDownBar;
    /**
     * loginBody and accountInfo carry the registration result across the permission request, so
     * onRequestPermissionsResult can start the countdown with them.
     */
    private ResultLoginBody loginBody;
    private AccountInfo accountInfo;

    private String wxLoginCode;//微信登录
    private AccountInfo pendingAccountInfo;//指定账号登录界面

    private void initViews(View view) {
        // Views are found by resource name through ResUtils. The root panel is shown here and
        // hidden again for wx or saved-account logins.
        rootLayout = view.findViewById(ResUtils.getResId("wy_root_ll", "id"));
        accountText = view.findViewById(ResUtils.getResId("xx_account_tv", "id"));
        pwdText = view.findViewById(ResUtils.getResId("wy_pwd_tv", "id"));
        tipsText = view.findViewById(ResUtils.getResId("wy_tips_tv", "id"));
        countDownText = view.findViewById(ResUtils.getResId("wy_count_down_tv", "id"));
        countDownBar = view.findViewById(ResUtils.getResId("wy_count_down_pb", "id"));
        ViewUtils.showView(rootLayout);
    }

    /**
     * Fires only when a login callback is registered, using the uid and token held on the account.
     */
    private void notifyLoginSuccess(AccountInfo account) {
        if (WyGameHandler.loginCallback != null) {
            LoginInfo loginInfo = new LoginInfo(account.getUid(), account.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }

    public static VisitorRegisterFragment newInstance() {
        return new VisitorRegisterFragment();
    }

    private void captureAndSave() {
        // The tips line is hidden before the snapshot so the image holds only the panel. It
        // reappears with the saved text only when ImageLoader.saveBitmap returns true.
        tipsText.setVisibility(View.GONE);
        rootLayout.setDrawingCacheEnabled(true);
        // The copy is taken while the drawing cache is still enabled.
        Bitmap bitmap = Bitmap.createBitmap(rootLayout.getDrawingCache());
        rootLayout.setDrawingCacheEnabled(false);
        boolean saveBitmap = ImageLoader.saveBitmap(bitmap);
        if (saveBitmap) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(ResUtils.getString(ResUtils.getResId("wy_capture_saved", "string")));
        }
    }


    @Override
    public void onRelogin(AccountInfo account) {
        // Opens the saved-account screen with the account under the wy_key_account_info key. The
        // new LoginSelectPresenterImpl attaches itself to that fragment, so no reference is kept
        // here.
        SwitchLoggedinAccountFragment switchLoggedinAccountFragment = SwitchLoggedinAccountFragment.newInstance();
        Bundle args = new Bundle();
        args.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), account);
        switchLoggedinAccountFragment.setArguments(args);
        SwitchAccountModel switchAccountModel = new SwitchAccountModel();
        new LoginSelectPresenterImpl(switchLoggedinAccountFragment, switchAccountModel);
        FragmentUtils.addFragment(getFragmentManager(), switchLoggedinAccountFragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void onLoginSuccess(AccountInfo account, ResultLoginBody body) {
        // Uses the same action fold as LoginSelectPresenterImpl.handleLoginActions: "_must" is
        // added when force is "1", pairs are joined with "&", and a "subscribe" action enables
        // MQTT.
        boolean subscribed = false;
        String action = "";
        List<ResultLoginActions> actions = body.getActions();
        if (actions != null && actions.size() > 0) {
            String mobileAction = "";
            String realNameAction = "";

            for (ResultLoginActions loginActions : actions) {
                if (loginActions.getType().equals("subscribe")) {
                    subscribed = true;
                }
                if (loginActions.getType().equals("mobile")) {
                    if (loginActions.getForce().equals("1")) {
                        mobileAction = "mobile_must";
                    } else {
                        mobileAction = "mobile";
                    }
                } else if (loginActions.getType().equals("real_name")) {
                    if (loginActions.getForce().equals("1")) {
                        realNameAction = "real_name_must";
                    } else {
                        realNameAction = "real_name";
                    }
                }
            }

            if (!mobileAction.equals("") && !realNameAction.equals("")) {
                action = mobileAction + "&" + realNameAction;
            } else if (mobileAction.equals("") && realNameAction.equals("")) {
                action = "";
            } else {
                action = mobileAction + realNameAction;
            }
        }

        SdkConfig.mqttEnabled = subscribed;
        if (WyGameHandler.loginRetry)
            notifyLoginSuccess(account);

        if (!action.equals("")) {
            switch (action) {
                // Optional binding: a no-remind flag set less than 86400000 ms (24 hours) ago
                // finishes the login at once. An unset flag or an older timestamp opens the bind
                // screen. Example: a flag set 25 hours ago gives 90000000 ms, which is over the
                // limit, so the bind screen opens.
                case "mobile":
                    boolean isLimit = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false);
                    if (isLimit) {
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long currentTimeMillis = System.currentTimeMillis() - time;
                        if (currentTimeMillis < 86400000L) {
                            onLoginResult(true, account, "");
                            return;
                        }
                    }
                    openBindPhone(account, "mobile");
                    return;

                case "mobile_must":
                    openBindPhone(account, "mobile_must");
                    return;

                case "real_name":
                    openRealName(account, false);
                    return;

                case "real_name_must":
                    openRealName(account, true);
                    return;
                // A recent no-remind flag drops only the phone step. Real-name verification still
                // opens, optional here and mandatory in the next case.
                case "mobile&real_name":
                    boolean isLimit2 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false);
                    if (isLimit2) {
                        long time2 = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long currentTimeMillis2 = System.currentTimeMillis() - time2;
                        if (currentTimeMillis2 < 86400000L) {
                            openRealName(account, false);
                            return;
                        }
                    }
                    openBindPhone(account, "mobile&real_name");
                    return;
                case "mobile&real_name_must":
                    boolean isLimit3 = SpUtils.getInstance().getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), false);
                    if (isLimit3) {
                        long time3 = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long currentTimeMillis3 = System.currentTimeMillis() - time3;
                        if (currentTimeMillis3 < 86400000L) {
                            openRealName(account, true);
                            return;
                        }
                    }
                    openBindPhone(account, "mobile&real_name_must");
                    return;
                // Forced binding opens the bind screen whatever the no-remind flag says.
                case "mobile_must&real_name":
                    openBindPhone(account, "mobile_must&real_name");
                    return;
                case "mobile_must&real_name_must":
                    openBindPhone(account, "mobile_must&real_name_must");
                    return;
            }

        }
        // Reached only when the server sent no mobile or real_name action, since every case above
        // returns.
        onLoginResult(true, account, "");
    }

    /**
     * Adds the bind screen to wy_content_fl, passing the account and the action key under
     * wy_real_name_action.
     */
    public void openBindPhone(AccountInfo account, String realAction) {
        Fragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), account);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), realAction);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    /**
     * isCoerce is true for the "_must" real-name cases and travels under the wy_is_coerce key.
     */
    public void openRealName(AccountInfo account, boolean isCoerce) {
        Fragment fragment = new RealNameFragment();//实名认证
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), account);
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), isCoerce);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
    }


    @Override
    public void setPresenter(VisitorLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setAccountPassword(String pwd) {
        ViewUtils.showView(pwdText);
        pwdText.setText(pwd);
    }

    @Override
    public void onLoginResult(boolean isLoginSuccess, AccountInfo info, String errorMsg) {
        // Until the wy_user_privacy_is_show preference is true, the agreement screen opens instead
        // and receives only the account. In that case isLoginSuccess and errorMsg go no further
        // from here.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            openUserAgreement(info);
        } else {
            WyGameHandler.onLoginResult(isLoginSuccess, info, errorMsg);
        }
    }



    public void openUserAgreement(AccountInfo accountInfo) {
        // Checks the preference again, so a direct call does nothing once the agreement has been
        // shown.
        boolean isShow = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        if (!isShow) {
            UserAgreementFragment fragment = UserAgreementFragment.newInstance();
            Bundle args = new Bundle();
            args.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
            args.putBoolean("isUserPrivacy", true);
            fragment.setArguments(args);
            FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
        }
    }


    @Override
    public void onVisitorRegistered(final AccountInfo account, ResultLoginBody loginBody) {
        // Stored first because a permission request defers the countdown to
        // onRequestPermissionsResult. With permission already granted, the capture and countdown
        // run at once.
        this.loginBody = loginBody;
        accountInfo = account;
        String uid = loginBody.getUser().getId();
        String token = loginBody.getUser().getToken();

        int checkPermission = ActivityCompat.checkSelfPermission(
                ResUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the code that onRequestPermissionsResult checks.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            captureAndSave();
            startCountDown(accountInfo, loginBody);
        }
    }

    public void startCountDown(final AccountInfo account, final ResultLoginBody loginBody) {
        countDownBar.setVisibility(View.VISIBLE);
        // Runs for the wy_visitor_count_down integer resource in seconds and ticks once per
        // second. For a value of 3, the timer runs 3000 ms and then calls onLoginSuccess with the
        // captured account and body.
        new CountDownTimer(ResUtils.getInteger(ResUtils.getResId("wy_visitor_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onFinish() {
                onLoginSuccess(account, loginBody);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 2999 ms remaining shows as 2.
                countDownText.setText(ResUtils.getContext()
                        .getString(ResUtils.getResId("wy_entering_game", "string"),
                                millisUntilFinished / 1000 + ""));
            }
        }.start();
    }

    @Override
    public void setAccountName(String account) {
        ViewUtils.showView(accountText);
        accountText.setText(account);
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onVisitorRegisterFailed() {
        // A failed registration is handled by retryLogin rather than by a message here.
        retryLogin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden when present, so this step offers no back button.
        if (null != backImageView) {
            backImageView.setVisibility(View.GONE);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            wxLoginCode = bundle.getString("wx_login_code");//微信登录code
            pendingAccountInfo = bundle.getParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")));//指定账户登录
            String uid = bundle.getString("visitor_login_again_uid");
            String account = bundle.getString("visitor_login_again_account");
            String pwd = bundle.getString("visitor_login_again_pwd");
            String loginType = bundle.getString("visitor_login_again_type");
            //微信登录
            if (!TextUtils.isEmpty(wxLoginCode)) {
                rootLayout.setVisibility(View.GONE);
                presenter.loginWeChat(wxLoginCode);
                return;
            }
            //指定账号登录
            if (pendingAccountInfo != null && pendingAccountInfo.getLoginType().equals(ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")))) {
                rootLayout.setVisibility(View.GONE);
                presenter.login(pendingAccountInfo);
                return;
            }
        }
        // Reached with no arguments, or when neither a wx code nor a visitor saved account is
        // present.
        presenter.registerVisitor();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_visitor_register", "layout"), container, false);
        // Passing this as the touch listener routes touches on the root to this fragment's
        // onTouch.
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both outcomes start the countdown, so a denied permission only loses the saved image and
        // shows the permission tip.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureAndSave();
            } else {
                tipsText.setText(ResUtils.getResId("wy_insufficient_permissions", "string"));
            }
            startCountDown(accountInfo, loginBody);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //禁止返回键
        getView().setFocusableInTouchMode(true);
        // The root needs focus to receive key events, so it is made focusable in touch mode and
        // focused before the listener is set.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the release of the back key; the press itself returns false.
                return event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }
}
