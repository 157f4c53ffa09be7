/*
 * Shows one screen that switches between logging in and registering with an account and password,
 * using a flag read from the fragment arguments and changed by clicks, back presses and a returned
 * result. A presenter set from outside validates the input and performs the request; this view
 * supplies the trimmed account and password, shows a loading indicator, and starts the request
 * after a delay set by a resource. On login success it opens the user agreement screen while a
 * stored flag says it has not been shown; otherwise it reports the result to WyGameHandler. Saved
 * accounts from SdkConfig fill the account field and a drop-down list in a popup that is built on
 * first use. Password recovery, phone binding and real-name screens are added into the same
 * content container.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdModel;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdPresenterImpl;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;

/**
 * 注册或登录账号页面
 */
public class WyAccountRegisterOrLoginFragment extends BaseFragment implements AccountView, View.OnClickListener {

    /**
     * 传递参数
     */
    //当前是否是登录页面
    private boolean loginView = false;
    //是否由登录页面进入注册页面
    private boolean pendingLoginView = false;
    /**
     * Account name from the arguments. When it is non-empty it replaces the first saved account
     * that showLoginState puts in the field.
     */
    private String wkAccount; // 万游账号

    //控件
    private TextView registerHintTv;
    /**
     * Link that switches to register state. It is hidden in login state when registration is
     * disabled, and hidden in register state.
     */
    private TextView registerAccountTv;
    private TextView noAccountTv; // 没有账号提示
    //注册提示文本
    private TextView userAgreementHintTv;
    private TextView forgetPwdTv; // 忘记密码
    private Button registerOrLoginBtn;//注册或登录按键
    //账号编辑框
    private EditText accountEt;
    //密码编辑框
    private EditText pwdEt;
    //下拉按键
    private ImageView dropDownIv;
    /**
     * Anchor for the account drop-down popup, which opens just below this row.
     */
    private LinearLayout accountLayout;
    //是否显示密码按键
    private ImageView showPwdIv;
    //是否显示密码
    private boolean passwordVisible = false;
    //根部容器
    private LinearLayout rootLayout;

    //账号列表弹出框
    private PopupWindow popupWindow;
    //显示账号列表
    private RecyclerView recyclerView;
    /**
     * Rebuilt each time showPopup runs, from SdkConfig.savedAccounts.
     */
    private AccountSuggestAdapter suggestAdapter;
    //register登录的逻辑层Presenter
    private AccountPresenter presenter;
    //登录中悬浮框
    private LoggingInDialog loggingInDialog;

    //延迟执行登录或注册
    private Runnable loginDelayRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads loginView when it runs, not when it is posted, so a state change during the
            // delay changes which action the presenter performs. The presenter must already be
            // set.
            presenter.loginOrRegister(loginView);
        }
    };


    /**
     * No arguments are attached here. Without them onCreate leaves loginView false, so the screen
     * opens in register state.
     */
    public static WyAccountRegisterOrLoginFragment newInstance() {
        return new WyAccountRegisterOrLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name at run time. The root view also gets this
        // fragment as its touch listener.
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_wk_account_register_or_login", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }


    @Override
    public void onViewPaused() {
        // Closes the account popup so it is not left showing when this view pauses.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置返回按键监听
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive the back key.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        dismissPopup();
                    }
                }
                // Returning false leaves the key event unconsumed, so back handling elsewhere
                // still runs after the popup is closed.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreate has already read loginView from the arguments, and onCreateView has bound the
        // views, so the matching state can be drawn here.
        if (loginView) {
            showLoginState();

            // Runs after showLoginState, which clears the field and may fill in the first saved
            // account, so a non-empty passed account wins. Example: with saved list [a, b] and
            // wkAccount c the field shows c; with an empty wkAccount it shows a.
            if (!TextUtils.isEmpty(wkAccount)) {
                accountEt.setText(wkAccount);
            }

        } else {
            showRegisterState();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the code set in openContactCustomer. Only the flag changes here.
        // It then affects later back presses and which action the delayed runnable asks for.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            if (data != null) {
                //判断是否回退到登录界面
                loginView = data.getBooleanExtra(ResUtils.getString(ResUtils.getResId("wy_key_is_login_view", "string")), false);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getBoolean gives false when the key is missing, so missing arguments mean
            // register state. getString gives null, which onActivityCreated treats as empty.
            loginView = arguments.getBoolean(ResUtils.getString(ResUtils.getResId("wy_key_is_login_view", "string")));
            wkAccount = arguments.getString(ResUtils.getString(ResUtils.getResId("wy_key_wk_account", "string")));
        }
    }

    /**
     * Builds and shows the popup on first use. After that, each call flips it between shown and
     * dismissed, placing it below the account row offset by a dimension resource.
     */
    private void togglePopup() {
        if (null != popupWindow) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                float y = ResUtils.getDimension(ResUtils.getResId("wy_popup_window_drop_distance", "dimen"));
                popupWindow.showAsDropDown(accountLayout, 0, (int) y);
            }
        } else {
            showPopup();
        }
    }

    private void openContactCustomer() {
        ForgetPwdFragment forgetPwdFragment = ForgetPwdFragment.newInstance();
        // Request code 1 routes this fragment's result back to onActivityResult.
        forgetPwdFragment.setTargetFragment(this, 1);
        FragmentUtils.addFragment(getFragmentManager(), forgetPwdFragment,
                ResUtils.getResId("wy_content_fl", "id"));
    }

    private void openUserAgreement() {
        UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
        FragmentUtils.addFragment(getFragmentManager(), userAgreementFragment, ResUtils.getResId("wy_content_fl", "id"));
    }


    @Override
    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 打开手机号绑定界面
     */
    @Override
    public void showVerifyDialog(AccountInfo accountInfo, String action) {
        // Passes the account info and action under keys named by string resources, then adds the
        // bind-phone screen into the shared content container.
        Fragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), action);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void showRealNameDialog(AccountInfo accountInfo, boolean coerce) {
        Fragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        // The coerce flag is passed through unchanged for the real-name screen to read.
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), coerce);
        fragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    private void openRecoverPwd() {
        RecoverPwdFragment recoverPwdFragment = RecoverPwdFragment.newInstance();
        RecoverPwdModel recoverPwdModel = new RecoverPwdModel();
        // The presenter is built with the fragment and model, and this method keeps no reference
        // to it.
        new RecoverPwdPresenterImpl(recoverPwdFragment, recoverPwdModel);
        FragmentUtils.addFragment(getFragmentManager(), recoverPwdFragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    /**
     * 显示提示信息
     */
    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onLoginSuccess(boolean isSuccess, AccountInfo accountInfo, String msg) {
        //没有展示过才显示用户协议
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            //显示用户协议
            showUserAgreementIfNeeded(accountInfo);
        } else {
            // Only reached when the agreement flag is already set. In the other branch this method
            // does not report the result; the account info goes to the agreement screen instead.
            WyGameHandler.onLoginResult(isSuccess, accountInfo, msg);
        }
    }

    /**
     * 展示用户协议
     */
    public void showUserAgreementIfNeeded(AccountInfo accountInfo) {
        // Checks the stored flag again, so direct callers also skip the screen once the flag is
        // set. The flag is read here but never written.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            Fragment fragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
            // isUserPrivacy is a literal key, unlike the account info key, which is named by a
            // string resource.
            bundle.putBoolean("isUserPrivacy", true);
            fragment.setArguments(bundle);
            FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
        }
    }

    /**
     * 显示加载中
     */

    @Override
    public void onInputValid() {
        // Shows the loading indicator first, then posts the login or register call after the delay
        // given by an integer resource.
        showLoading();
        handler.postDelayed(loginDelayRunnable, ResUtils.getInteger(ResUtils.getResId("wy_delayed_login_duration", "integer")));
    }

    @Override
    public void dismissLoading() {
        // Null-guarded; the base fragment's loading dialog is then closed as well.
        if (null != loggingInDialog && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
        dismissLoadingDialog();
    }


    @Override
    public void onClick(View view) {

        // Ids are looked up by resource name on each click, and each branch compares the clicked
        // view against one of them.
        if (view.getId() == ResUtils.getResId("wy_register_hint_user_agreement_tv", "id")) {
            onUserAgreementClick();
        } else if (view.getId() == ResUtils.getResId("wy_register_account_tv", "id")) {
            //判断是否允许注册
            if (!SdkConfig.registerDisabled) {
                switchToRegister();
            }
        } else if (view.getId() == ResUtils.getResId("wy_forget_pwd_tv", "id")) {
            openRecoverPwd();
        } else if (view.getId() == ResUtils.getResId("wy_forget_pwd_contact_customer", "id")) {
            openContactCustomer();
        } else if (view.getId() == ResUtils.getResId("wy_register_or_login_btn", "id")) {
            submitLoginOrRegister();
        } else if (view.getId() == ResUtils.getResId("wy_drop_down_iv", "id")) {
            togglePopup();
        } else if (view.getId() == ResUtils.getResId("wy_iv_psd_un_look", "id")) {
            // passwordVisible is false before the first tap, so that tap shows plain text with the
            // open-eye icon. The flag flips afterwards, so the next tap masks the text again.
            if (!passwordVisible) {
                showPwdIv.setImageResource(ResUtils.getResId("wy_iv_psd_look", "drawable"));
                pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showPwdIv.setImageResource(ResUtils.getResId("wy_iv_psd_unlook", "drawable"));
                pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordVisible = !passwordVisible;
        }
    }

    private void showPopup() {
        //账号列表Adapter
        suggestAdapter = new AccountSuggestAdapter(SdkConfig.savedAccounts, new AccountSuggestAdapter.OnSuggestionSelectedListener() {
            @Override
            public void onSuggestionSelected(int position) {
                //点击选中项目，填写到账号编辑框中，并关闭PopupWindow
                accountEt.setText(SdkConfig.savedAccounts.get(position));
                dismissPopup();
            }
        });
        //账号列表Recyclerview
        recyclerView = new RecyclerView(ResUtils.getContext());
        recyclerView.setBackgroundResource(ResUtils.getResId("wy_shape_popup_window", "drawable"));
        // The same padding dimension is applied to all four sides.
        recyclerView.setPadding((int) ResUtils.getDimension(ResUtils.getResId("wy_rv_padding", "dimen")),
                (int) ResUtils.getDimension(ResUtils.getResId("wy_rv_padding", "dimen")),
                (int) ResUtils.getDimension(ResUtils.getResId("wy_rv_padding", "dimen")),
                (int) ResUtils.getDimension(ResUtils.getResId("wy_rv_padding", "dimen")));
        recyclerView.setLayoutManager(new LinearLayoutManager(ResUtils.getContext()));
        recyclerView.setAdapter(suggestAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置分割线
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(LinearLayout.VERTICAL);
        // Divider of size 1 in opaque light grey between rows.
        recyclerViewDivider.setSize(1);
        recyclerViewDivider.setColor(0xFFDDDDDD);
        recyclerView.addItemDecoration(recyclerViewDivider);
        //创建PopupWindow
        popupWindow = new PopupWindow(recyclerView, (int) ResUtils.getDimension(ResUtils.getResId("wy_right_common_width","dimen")), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(accountLayout, 0, (int) ResUtils.getDimension(ResUtils.getResId("wy_popup_window_drop_distance", "dimen")));
    }

    private void dismissPopup() {
        // Does nothing before the popup is first built or while it is hidden.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void onUserAgreementClick() {
        openUserAgreement();
    }


    /**
     * 初始化控件
     */
    private void initViews(View view) {
        TextView titleTv = view.findViewById(ResUtils.getResId("wy_title_tv", "id"));
        userAgreementHintTv = view.findViewById(ResUtils.getResId("wy_register_hint_user_agreement_tv", "id"));
        registerAccountTv = view.findViewById(ResUtils.getResId("wy_register_account_tv", "id"));
        registerHintTv = view.findViewById(ResUtils.getResId("wy_register_hint_tv", "id"));
        noAccountTv = view.findViewById(ResUtils.getResId("wy_no_account_tv", "id"));
        forgetPwdTv = view.findViewById(ResUtils.getResId("wy_forget_pwd_tv", "id"));
        registerOrLoginBtn = view.findViewById(ResUtils.getResId("wy_register_or_login_btn", "id"));
        accountEt = view.findViewById(ResUtils.getResId("wk_account_et", "id"));
        pwdEt = view.findViewById(ResUtils.getResId("wy_pwd_et", "id"));
        MarqueTextView.setupEditText(pwdEt);
        dropDownIv = view.findViewById(ResUtils.getResId("wy_drop_down_iv", "id"));
        showPwdIv = view.findViewById(ResUtils.getResId("wy_iv_psd_un_look", "id"));
        accountLayout = view.findViewById(ResUtils.getResId("wy_account_ll", "id"));
        rootLayout = view.findViewById(ResUtils.getResId("wy_fragment_wk_account_register_or_login_ly", "id"));
        ImageView wukonGameIv = view.findViewById(ResUtils.getResId("wk_game_iv", "id"));
        //点击事件
        userAgreementHintTv.setOnClickListener(this);
        // These six views share onClick, which tells them apart by id.
        registerAccountTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        registerOrLoginBtn.setOnClickListener(this);
        dropDownIv.setOnClickListener(this);
        showPwdIv.setOnClickListener(this);
        // The root layout and the hint texts get the general style; the button and the clickable
        // texts get the button style.
        ViewUtils.applyStyle(rootLayout);
        ViewUtils.applyButtonStyle(registerOrLoginBtn);
        ViewUtils.applyButtonStyle(userAgreementHintTv);
        ViewUtils.applyButtonStyle(registerAccountTv);
        ViewUtils.applyButtonStyle(forgetPwdTv);
        ViewUtils.applyStyle(registerHintTv);
        ViewUtils.applyStyle(noAccountTv);
    }

    /**
     * Records that register state was reached from login, so the next back press returns to login
     * state instead of leaving the screen.
     */
    private void switchToRegister() {
        loginView = false;
        pendingLoginView = true;
        showRegisterState();
    }

    /**
     * Sets loginView itself, so callers can use it to come back from register state.
     */
    private void showLoginState() {
        loginView = true;
        accountEt.setText("");
        pwdEt.setText("");
        if (SdkConfig.registerDisabled) {
            noAccountTv.setVisibility(View.GONE);
            //注册选项
            registerAccountTv.setVisibility(View.GONE);
        } else {
            noAccountTv.setVisibility(View.VISIBLE);
            //注册选项
            registerAccountTv.setVisibility(View.VISIBLE);
        }
        //忘记密码
        forgetPwdTv.setVisibility(View.VISIBLE);
        registerHintTv.setVisibility(View.GONE);
        userAgreementHintTv.setVisibility(View.GONE);
        registerOrLoginBtn.setText(ResUtils.getResId("wy_login", "string"));
        // With at least one saved account, the drop-down arrow is shown and the first account
        // fills the field. With none, the arrow keeps whatever visibility it had.
        if (null != SdkConfig.savedAccounts && SdkConfig.savedAccounts.size() > 0) {
            dropDownIv.setVisibility(View.VISIBLE);
            accountEt.setText(SdkConfig.savedAccounts.get(0));
        }
    }

    /**
     * Leaves loginView alone, so callers set it. Clears both fields and hides the login-only
     * controls, including the drop-down arrow.
     */
    private void showRegisterState() {
        accountEt.setText("");
        pwdEt.setText("");
        noAccountTv.setVisibility(View.GONE);
        //注册选项
        registerAccountTv.setVisibility(View.GONE);
        //忘记密码
        forgetPwdTv.setVisibility(View.GONE);
        registerHintTv.setVisibility(View.VISIBLE);
        userAgreementHintTv.setVisibility(View.VISIBLE);
        registerOrLoginBtn.setText(ResUtils.getResId("wy_register", "string"));
        dropDownIv.setVisibility(View.GONE);
    }

    //提交注册或登录
    private void submitLoginOrRegister() {
        // Validation and the next step belong to the presenter, which must have been set through
        // setPresenter before any click.
        presenter.validateInput();
    }

    @Override
    public String getAccount() {
        // Both getters trim, so leading and trailing spaces are dropped: " abc " is returned as
        // "abc".
        return accountEt.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return pwdEt.getText().toString().trim();
    }

    @Override
    public void onBackPressed() {
        // Three cases: in login state the flag is cleared and the base class handles back; on a
        // register screen reached from login, login state is redrawn and the screen stays;
        // otherwise the base class handles back. Example: login, tap register, back returns to
        // login, back again leaves. The popup is closed in every case.
        if (loginView) {
            loginView = false;
            super.onBackPressed();
        } else if (pendingLoginView) {
            pendingLoginView = false;
            showLoginState();
        } else {
            super.onBackPressed();
        }
        dismissPopup();
    }
}
