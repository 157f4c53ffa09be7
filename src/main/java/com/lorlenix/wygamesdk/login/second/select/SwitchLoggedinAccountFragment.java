/*
 * Shows a previously used account with a login button, a drop-down of saved accounts, and a link
 * to other login ways. The account comes from the fragment arguments in onCreate, the views are
 * found in onCreateView, and onActivityCreated fills in the account row once both are ready.
 * Clicks call into a LoginSelectPresenter supplied through setPresenter. The LoginSelectView
 * methods here are the hooks for showing the list, opening the bind-phone or real-name screens,
 * hiding loading and reporting the result. Login starts only after a delay read from an integer
 * resource.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;

import java.util.List;

/**
 * As a LoginSelectView, its public callback methods are called from outside rather than by its own
 * clicks.
 */
public class SwitchLoggedinAccountFragment extends BaseFragment implements View.OnClickListener, LoginSelectView {

    private LinearLayout switchLayout;
    private LinearLayout rootLayout;
    private TextView accountNameText;
    private ImageView accountTypeIcon;
    private TextView otherLoginText;
    private Button loginButton;
    private ImageView logoImage;
    private TextView titleText;
    private RecyclerView accountRecyclerView;
    /**
     * Built by showAccountList; it stays null until that method first runs.
     */
    private PopupWindow accountPopup;
    private AccountAdapter accountAdapter;
    private LoginSelectPresenter presenter;
    /**
     * The account that login will use. It is set from the arguments, from a row tap in the popup,
     * or after the top row is cleared.
     */
    private AccountInfo selectedAccount;
    private LoggingInDialog loggingInDialog;

    public SwitchLoggedinAccountFragment() {
        // The handler is created but never kept
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    logoImage.setImageBitmap(bitmap);
                }
            }

        };
    }


    private void initViews(View view) {
        switchLayout = view.findViewById(ResUtils.getResId("wy_switch_account_ll", "id"));
        accountNameText = view.findViewById(ResUtils.getResId("xx_account_tv", "id"));
        accountTypeIcon = view.findViewById(ResUtils.getResId("wy_account_type_icon_iv", "id"));
        otherLoginText = view.findViewById(ResUtils.getResId("wy_other_login_way_iv", "id"));
        loginButton = view.findViewById(ResUtils.getResId("wy_login_btn", "id"));
        rootLayout = view.findViewById(ResUtils.getResId("wy_fragment_switch_loggedin_account_ly", "id"));
        logoImage = view.findViewById(ResUtils.getResId("wk_game_iv", "id"));
        titleText = view.findViewById(ResUtils.getResId("wy_title_tv", "id"));


        switchLayout.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // The title shows the app name, but it is visible only when no logo URL is found.
        titleText.setText(AppInfoUtil.getAppName());


        // Example: if SdkConfig.logoImageUrl is empty and nothing is stored under wyLogoImUrl, the
        // URL is "" and the title text is shown instead of the logo.
        String wyLogoImUrl = getConfigValue("wyLogoImUrl", SdkConfig.logoImageUrl);
        if (!TextUtils.isEmpty(wyLogoImUrl)) {
            logoImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            ImageLoader.load(wyLogoImUrl, logoImage);
        } else {
            logoImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            ViewUtils.applyStyle(titleText);
        }

        ViewUtils.applyLayoutStyle(rootLayout);
        ViewUtils.applyStyle(accountTypeIcon);
        ViewUtils.applyStyle(loginButton);
        ViewUtils.applyStyle(otherLoginText);

    }


    /**
     * A non-empty default wins. Otherwise SharedPreferences is read under key, and a missing or
     * empty stored value becomes "", so the result is never null.
     */
    private String getConfigValue(String key, String defaultValue) {
        String value = defaultValue;
        if (TextUtils.isEmpty(value)) {
            value = SpUtils.getInstance().getString(key);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
        }
        return value;
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        // The loading UI is shown first; the delayed runnable later either logs in or hides it.
        showLoading();

        int delay = ResUtils.getInteger(ResUtils.getResId("wy_delayed_login_duration", "integer"));
        // handler is inherited by this fragment; it is not the Handler created in the constructor.
        handler.postDelayed(delayedLoginRunnable, delay);
    }

    /**
     * Runs on the handler after the delay. selectedAccount is read at run time, so a selection
     * changed during the delay is the one used to log in.
     */
    private Runnable delayedLoginRunnable = new Runnable() {
        @Override
        public void run() {
            if (selectedAccount != null) {
                presenter.loginByWkAccount(selectedAccount);
            } else {
                // With no account at all, the failure toast is shown and hideLoading, which also
                // removes this fragment, ends the attempt.
                showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                hideLoading();
            }
        }
    };

    /**
     * 处理弹出框
     */
    private void togglePopup() {
        // On the first tap there is no popup yet, so the presenter is asked for the list and
        // showAccountList builds and shows the popup. Later taps only show or hide that same
        // popup.
        if (accountPopup != null) {
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else {
                accountPopup.showAsDropDown(switchLayout, 0, (int) ResUtils.getDimension(ResUtils.getResId("wy_popup_window_drop_distance", "dimen")));
            }
        } else {
            presenter.showAccountList();
        }
    }

    public static SwitchLoggedinAccountFragment newInstance() {
        return new SwitchLoggedinAccountFragment();
    }

    private void updateAccountView() {
        // Does nothing when no account is selected. A login type that matches none of the four
        // strings leaves the previous icon in place.
        if (selectedAccount != null) {
            accountNameText.setText(selectedAccount.getAccount());
            String loginType = selectedAccount.getLoginType();

            if (ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(ResUtils.getResId("wy_iv_visitor_login_small", "drawable"));
            } else if (ResUtils.getString(ResUtils.getResId("wy_login_type_wk_account", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(ResUtils.getResId("wy_iv_wk_account_login_small", "drawable"));
            } else if (ResUtils.getString(ResUtils.getResId("wy_login_type_wx", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(ResUtils.getResId("wy_iv_wx_login_small", "drawable"));
            } else if (ResUtils.getString(ResUtils.getResId("wy_login_type_phone_verification_code", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(ResUtils.getResId("wy_iv_phone_login_small", "drawable"));
            }
        }
    }

    @Override
    public void hideLoading() {
        // 取消登录框
        // The dialog is dismissed only when it exists and is showing. The fragment is removed in
        // every case.
        if (loggingInDialog != null && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
        // 取消当前页面
        removeFragment();
    }

    @Override
    public void openBindPhone(AccountInfo accountInfo, String action) {
        // The account and action go into the arguments under string-resource keys, and the
        // bind-phone screen replaces this one in wy_content_fl.
        Fragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), action);
        askBindPhoneFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), askBindPhoneFragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void openRealName(AccountInfo accountInfo, boolean coerce) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        // RealNameFragment reads this flag under the same key and hides its close button when the
        // flag is true.
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), coerce);
        realNameFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), realNameFragment, ResUtils.getResId("wy_content_fl","id"));
    }

    @Override
    public void setPresenter(LoginSelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAccountList(final List<AccountInfo> accounts) {
        // Each call builds a new adapter, list view and popup and replaces the previous
        // references. The callbacks edit the same accounts list that the adapter shows.
        accountAdapter = new AccountAdapter(accounts, new AccountAdapter.OnAccountClickListener() {
            @Override
            public void onSelect(int position) {
                // Tapping a row makes it the login account, refreshes the header row and closes
                // the popup.
                selectedAccount = accounts.get(position);
                updateAccountView();
                dismissPopup();
            }

            @Override
            public void onClear(int position) {
                // The row is removed and the list redrawn before the presenter is asked to delete
                // the account by uid. Example: with [A, B, C], clearing position 0 leaves [B, C]
                // and selects B. Clearing position 1 leaves [A, C] and keeps the current
                // selection, even if it was B. Clearing the last remaining row also leaves the
                // selection unchanged.
                AccountInfo clear = accounts.get(position);
                accounts.remove(position);
                accountAdapter.notifyDataSetChanged();
                if (position == 0) {
                    if (accounts.size() > 0) {
                        selectedAccount = accounts.get(0);
                        updateAccountView();
                    }
                }
                presenter.deleteAccount(clear.getUid());
            }
        });

        accountRecyclerView = new RecyclerView(ResUtils.getContext());
        accountRecyclerView.setBackgroundResource(ResUtils.getResId("wy_shape_popup_window", "drawable"));
        // All four sides use the same padding from one dimen resource.
        accountRecyclerView.setPadding(
                (int) ResUtils.getDimension(ResUtils.getResId("wy_rv_padding", "dimen")),
                (int) ResUtils.getDimension(ResUtils.getResId("wy_rv_padding", "dimen")),
                (int) ResUtils.getDimension(ResUtils.getResId("wy_rv_padding", "dimen")),
                (int) ResUtils.getDimension(ResUtils.getResId("wy_rv_padding", "dimen"))
        );
        accountRecyclerView.setLayoutManager(new LinearLayoutManager(ResUtils.getContext()));
        accountRecyclerView.setAdapter(accountAdapter);
        accountRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Draws a divider of size 1 between rows in opaque light grey.
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(LinearLayout.VERTICAL);
        recyclerViewDivider.setSize(1);
        recyclerViewDivider.setColor(0xffdddddd);
        accountRecyclerView.addItemDecoration(recyclerViewDivider);

        // The width comes from a dimen resource and the height wraps the rows. The popup is shown
        // at once below switchLayout, pushed down by the drop-distance dimen.
        accountPopup = new PopupWindow(accountRecyclerView, (int) ResUtils.getDimension(ResUtils.getResId("wy_right_common_width", "dimen")), ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.showAsDropDown(switchLayout, 0, (int) ResUtils.getDimension(ResUtils.getResId("wy_popup_window_drop_distance", "dimen")));
    }

    @Override
    public void finishLogin(boolean success, AccountInfo accountInfo, String msg) {
        // Passes the result straight to WyGameHandler.onLoginResult, without the privacy-flag
        // check that RealNameFragment makes first.
        WyGameHandler.onLoginResult(success, accountInfo, msg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has read the account and onCreateView has found the views, so the
        // header row can be filled in.
        updateAccountView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getResId("wy_switch_account_ll", "id")) {
            togglePopup();
        } else if (v.getId() == ResUtils.getResId("wy_other_login_way_iv", "id")) {
            openOtherLoginWays();
        } else if (v.getId() == ResUtils.getResId("wy_login_btn", "id")) {
            startLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取用户需要登录的账号
        Bundle bundle = getArguments();
        // Without arguments, selectedAccount stays null, and a login attempt then fails in
        // delayedLoginRunnable unless a row is picked first.
        if (bundle != null) {
            selectedAccount = bundle.getParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(ResUtils.getResId("wy_fragment_switch_loggedin_account", "layout"), viewGroup, false);
        view.setOnTouchListener(this);

        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The popup is anchored to this fragment's views, so it is closed when they are destroyed.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Taking focus lets the root view's key listener see the back key. The back release is
        // consumed, while the press is passed on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 打开其它登录方式
     */
    public void openOtherLoginWays() {
        FirstLoginFragment fragment = FirstLoginFragment.newInstance();
        // 切换账号
        Bundle bundle = new Bundle();
        // Tells FirstLoginFragment it was opened to switch accounts. Its presenter is built with
        // the fragment and a new model before the swap, and this fragment keeps no reference to
        // it.
        bundle.putBoolean("isSwitchAccount", true);
        fragment.setArguments(bundle);
        FirstLoginModel firstLoginModel = new FirstLoginModel();
        new FirstLoginPresenterImpl(fragment, firstLoginModel);

        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl","id"));
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Does nothing when no popup has been built yet or when it is already hidden.
     */
    public void dismissPopup() {
        if (accountPopup != null) {
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
        }
    }
}
