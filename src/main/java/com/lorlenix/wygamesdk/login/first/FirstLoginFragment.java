/*
 * Builds the SDK's first login screen, which offers visitor, account, phone, WeChat and one-click
 * login entries. Each entry's visibility, icon, text and color come from SdkConfig, and empty icon
 * URLs fall back to values cached in SpUtils. A tap goes to the FirstLoginPresenter given through
 * setPresenter, and the presenter calls back the open* methods. Each open* method builds the next
 * fragment, pairs it with a fresh repository and presenter, and puts it into the wy_content_fl
 * container. WeChat login only sends an authorization request; onResume later picks up a code
 * cached under wxUserInfoCodeKey. A broadcast receiver is registered in bindViews and unregistered
 * in onDestroy, and it forwards a uid and token for sign login.
 */
package com.lorlenix.wygamesdk.login.first;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.fast.OneClickUtils;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginFragment;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginRepositoryImpl;
import com.lorlenix.wygamesdk.login.visitor.VisitorLoginDataSourceImpl;
import com.lorlenix.wygamesdk.login.visitor.VisitorLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.visitor.VisitorRegisterFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRepository;
import com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.List;

/**
 * Serves as the presenter's view and as the click listener for the five login icons and the two
 * text links; setPresenter must run before onCreateView, because bindViews may call
 * presenter.visitorLogin right away.
 */
public class FirstLoginFragment extends BaseFragment implements FirstLoginView, View.OnClickListener {

    /**
     * Set only through setPresenter and then used by bindViews, onResume, SignReceiver and
     * onClick, so any of those would throw if the presenter had not been set.
     */
    private FirstLoginPresenter presenter;
    private LinearLayout visitorLoginLayout;
    private ImageView visitorLoginIcon;
    private TextView visitorLoginText;
    private LinearLayout accountRegisterLayout;
    private ImageView accountLoginIcon;
    private TextView accountRegisterText;
    private LinearLayout mobileLoginLayout;
    private ImageView mobileLoginIcon;
    private TextView mobileLoginText;
    private LinearLayout wxLoginLayout;
    private ImageView wxLoginIcon;
    private TextView wxLoginText;
    private LinearLayout fastLoginLayout;
    private ImageView fastLoginIcon;
    private TextView fastLoginText;
    private TextView haveAccountText;
    /**
     * A new receiver is created and registered each time bindViews runs; onDestroy unregisters the
     * one held here.
     */
    private SignReceiver signReceiver;
    // 是否为切换账号进入
    private boolean switchAccountPending = false;
    // 微信Api
    public static IWXAPI wxApi;
    /**
     * Hidden as a whole when the automatic first visitor login starts, so that no login options
     * flash on screen while that login runs.
     */
    private RelativeLayout rootLayout;
    /**
     * Only one of gameIcon and titleText is visible: the logo when a logo URL is found, otherwise
     * the app name as text.
     */
    private ImageView gameIcon;
    private TextView titleText;
    // 是否已发起微信授权
    public static boolean wxAuthInProgress = false;
    /**
     * Shares its click handling with haveAccountText; it opens ForgetPwdFragment instead of a
     * login flow.
     */
    private TextView forgetPwdText;

    // 用于SP存储的code key
    public static String wxUserInfoCodeKey="wx_user_info_code";

    /**
     * Takes no arguments; callers that want the back button for a switch-account entry must set an
     * "isSwitchAccount" boolean in the arguments, which onActivityCreated reads.
     */
    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }
    /**
     * 微信登录
     */
    @SuppressLint("StringFormatInvalid")
    private void startWxLogin() {
        // Uses SdkConfig.wxAppId, or the cached remote "wxAppId" value when that is empty; if both
        // are empty, a toast is shown and no API object is created.
        String wxAppId = getRemoteOrDefault("wxAppId",SdkConfig.wxAppId);
        if (TextUtils.isEmpty(wxAppId)) {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_wx_login_parameter_error", "string")));
            return;
        }
        // 创建微信Api
        wxApi = WXAPIFactory.createWXAPI(ResUtils.getContext(), wxAppId, false);

        // 微信开放平台应用ID
        wxApi.registerApp(wxAppId);
        // The newly registered API is also published through WyGame.iwxapi, and both it and the
        // static wxApi field are replaced on every WeChat tap.
        WyGame.iwxapi = wxApi;

        // Installation is checked after registration; when WeChat is missing, wxAuthInProgress
        // keeps its earlier value and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_no_install_wx", "string")));
            return;
        }
        //发送授权登录信息 并 接收返回 code
        wxAuthInProgress = true;
        // The flag is raised before the request is built and sent; the outcome of sendReq is not
        // read here.
        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
        //自定义信息
        req.state = "wechat_sdk_demo_test";
        //向微信发送请求
        wxApi.sendReq(req);
    }

    /**
     * Stores the presenter; the open* methods below create presenters for other fragments without
     * keeping the returned object.
     */
    @Override
    public void setPresenter(FirstLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void openAccountRegisterOrLogin(boolean needLogin) {
        // needLogin travels under a key taken at runtime from the wy_key_is_login_view string
        // resource; the "have account" link passes true.
        WyAccountRegisterOrLoginFragment registerOrLoginFragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_key_is_login_view", "string")), needLogin);
        registerOrLoginFragment.setArguments(bundle);

        // 根据MVP原理 这里找到配对的View数据仓库类
        WyAccountRepository accountRepository = new WyAccountRepository();
        // 创建Presenter并与View绑定
        new WyAccountPresenter(registerOrLoginFragment, accountRepository);

        // Replaces this screen in wy_content_fl with the account register-or-login fragment.
        FragmentUtils.replaceFragment(getFragmentManager(), registerOrLoginFragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void openVisitorLogin(String uid, String token) {
        // 在这里需要创建VisitorRegisterFragment 对应游客功能的Fragment
        VisitorRegisterFragment visitorRegisterFragment = VisitorRegisterFragment.newInstance();

        // 游客登录类型,保存到AccountInfo中

        String loginTypeVisitor=ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string"));

        // Only uid, token, the visitor login type and the current time in milliseconds are filled
        // in; the other three string fields are empty.
        AccountInfo accountInfo = new AccountInfo(uid, "", "", token, loginTypeVisitor, "", System.currentTimeMillis());
        //赋值
        SdkConfig.token=accountInfo.getToken();
        Bundle bundle = new Bundle();
        // The argument key is read from the wy_key_account_info string resource, not written as a
        // literal in this method.
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        visitorRegisterFragment.setArguments(bundle);

        // 根据MVP原理 这里找到配对的View数据仓库类
        VisitorLoginDataSourceImpl visitorLoginRepository = new VisitorLoginDataSourceImpl();
        // 创建Presenter并与View绑定
        new VisitorLoginPresenterImpl(visitorRegisterFragment, visitorLoginRepository);

        // Uses FragmentUtils.addFragment, while the other open methods use replaceFragment.
        FragmentUtils.addFragment(getFragmentManager(), visitorRegisterFragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void openWxVisitorRegister(String code) {
        // Passes the WeChat code under the literal key "wx_login_code" and builds no AccountInfo,
        // unlike openVisitorLogin.
        VisitorRegisterFragment visitorRegisterFragment = VisitorRegisterFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("wx_login_code", code);
        visitorRegisterFragment.setArguments(bundle);
        // 根据MVP原理 这里找到配对的View数据仓库类
        VisitorLoginDataSourceImpl visitorLoginRepository = new VisitorLoginDataSourceImpl();
        // 创建Presenter并与View绑定
        new VisitorLoginPresenterImpl(visitorRegisterFragment, visitorLoginRepository);
        FragmentUtils.replaceFragment(getFragmentManager(), visitorRegisterFragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void openVisitorRegister() {
        VisitorRegisterFragment visitorRegisterFragment = VisitorRegisterFragment.newInstance();
        AccountInfo accountInfo = null;
        // The loop does not stop at the first match, so the last visitor entry in list order wins;
        // for example, [phone, visitor A, visitor B] gives B.
        List<AccountInfo> accountInfos = presenter.getAccountList();
        for (AccountInfo info : accountInfos) {
            if (info.getLoginType().equals(ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")))) {
                accountInfo = info;
            }
        }
        // When no visitor account exists, the fragment gets no arguments and SdkConfig.token keeps
        // its earlier value.
        if (accountInfo != null)
            if (accountInfo.getLoginType().equals(ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")))) {
                //赋值
                SdkConfig.token = accountInfo.getToken();
                Bundle bundle = new Bundle();
                bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
                visitorRegisterFragment.setArguments(bundle);
            }

        // 根据MVP原理 这里找到配对的View数据仓库类
        VisitorLoginDataSourceImpl visitorLoginRepository = new VisitorLoginDataSourceImpl();
        // 创建Presenter并与View绑定
        new VisitorLoginPresenterImpl(visitorRegisterFragment, visitorLoginRepository);

        FragmentUtils.replaceFragment(getFragmentManager(), visitorRegisterFragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void openPhoneLogin() {

        // The plainest open path: no arguments, only a fresh repository and presenter bound to the
        // phone login fragment.
        PhoneLoginFragment phoneLoginFragment = PhoneLoginFragment.newInstance();

        // 根据MVP原理 这里找到配对的View数据仓库类
        PhoneLoginRepositoryImpl phoneLoginRepository = new PhoneLoginRepositoryImpl();
        // 创建Presenter并与View绑定
        new PhoneLoginPresenterImpl(phoneLoginFragment, phoneLoginRepository);

        FragmentUtils.replaceFragment(getFragmentManager(), phoneLoginFragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @SuppressLint("ResourceAsColor")
    private void bindViews(View view) {
        // Every id is looked up by resource name through ResUtils.getResId rather than R
        // constants, so the layout must contain each name, or the listener calls below throw on a
        // null view.
        visitorLoginLayout = view.findViewById(ResUtils.getResId("wy_visitor_login_ll", "id"));
        visitorLoginIcon = view.findViewById(ResUtils.getResId("wy_visitor_login_iv", "id"));
        visitorLoginText = view.findViewById(ResUtils.getResId("wk_guest_login_Tv", "id"));
        accountRegisterLayout = view.findViewById(ResUtils.getResId("wk_account_rigiest_ll", "id"));
        accountLoginIcon = view.findViewById(ResUtils.getResId("wk_account_login_iv", "id"));
        accountRegisterText = view.findViewById(ResUtils.getResId("wk_account_register_Tv", "id"));
        mobileLoginLayout = view.findViewById(ResUtils.getResId("wy_mobile_login_ll", "id"));
        mobileLoginIcon = view.findViewById(ResUtils.getResId("wy_mobile_login_iv", "id"));
        mobileLoginText = view.findViewById(ResUtils.getResId("wy_mobile_login_Tv", "id"));
        wxLoginLayout = view.findViewById(ResUtils.getResId("wy_wx_login_ll", "id"));
        wxLoginIcon = view.findViewById(ResUtils.getResId("wy_wx_login_iv", "id"));
        wxLoginText = view.findViewById(ResUtils.getResId("wy_wx_login_Tv", "id"));
        fastLoginLayout = view.findViewById(ResUtils.getResId("wy_fast_login_ll", "id"));
        fastLoginIcon = view.findViewById(ResUtils.getResId("wy_fast_login_iv", "id"));
        fastLoginText = view.findViewById(ResUtils.getResId("wy_fast_login_tv", "id"));
        haveAccountText = view.findViewById(ResUtils.getResId("wy_have_account_login_tv", "id"));

        ProgressBar pb = view.findViewById(ResUtils.getResId("wy_pb", "id"));

        LinearLayout contactCustomerLl = view.findViewById(ResUtils.getResId("wy_contact_customer_ll", "id"));
        rootLayout=view.findViewById(ResUtils.getResId("wy_fragment_fist_login_ly","id"));
        // logo和标题
        gameIcon=view.findViewById(ResUtils.getResId("wk_game_iv","id"));
        titleText=view.findViewById(ResUtils.getResId("wy_title_tv","id"));
        // 忘记密码
        forgetPwdText=view.findViewById(ResUtils.getResId("wy_forget_pwd_contact_customer","id"));

        // Listeners go on the icon images, not the enclosing layouts, so only taps on an icon
        // start a login; onClick matches the same id names.
        visitorLoginIcon.setOnClickListener(this);
        accountLoginIcon.setOnClickListener(this);
        mobileLoginIcon.setOnClickListener(this);
        wxLoginIcon.setOnClickListener(this);
        fastLoginIcon.setOnClickListener(this);
        haveAccountText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);

        // 加载LOGO或后台配置背景图标题
        // 标题
        titleText.setText(AppInfoUtil.getAppName());
        // LOGO
        String wyLogoImUrl=getRemoteOrDefault("wyLogoImUrl",SdkConfig.defaultLogoUrl);

        // With a logo URL, the title is hidden and the image loads asynchronously through
        // ImageLoader; without one, the app name is styled and shown.
        if (!TextUtils.isEmpty(wyLogoImUrl)){
            gameIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            ImageLoader.load(wyLogoImUrl,gameIcon);
        }else{
            gameIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            ViewUtils.applyStyle(titleText);
        }
        // 注册账号登录模块
        if (SdkConfig.showRegisterLogin){
           // 显示账号登录的layout
            if(accountRegisterLayout.getVisibility()!=View.VISIBLE){
                accountRegisterLayout.setVisibility(View.VISIBLE);
            }
            // 注册账号登录ICON
            String wyRegisterLoginImUrl=getRemoteOrDefault("wyRegisterLoginImUrl",SdkConfig.registerIconUrl);

            // Each module repeats one pattern: the SdkConfig flag shows or hides the layout; the
            // icon comes from a URL, else a bundled drawable styled by ViewUtils; text comes from
            // SdkConfig or is blank; color comes from SdkConfig or the shared style.
            if (!TextUtils.isEmpty(wyRegisterLoginImUrl)){
                ImageLoader.load(wyRegisterLoginImUrl, accountLoginIcon);
            }else{
                accountLoginIcon.setImageResource(ResUtils.getResId("wy_iv_wk_account_regiest_large", "drawable"));
                ViewUtils.applyStyle(accountLoginIcon);
            }
            // 注册账号登录文案
            if(!TextUtils.isEmpty(SdkConfig.registerText)){
                accountRegisterText.setText(SdkConfig.registerText);
            }else{
                // The text is set to an explicit blank, so the layout's default text never shows
                // when no caption is configured.
                accountRegisterText.setText("");
            }
            // 注册账号登录文案颜色
            if (!TextUtils.isEmpty(SdkConfig.registerTextColor)){
                // The configured color string is handed to ResUtils.parseColor; when none is set,
                // ViewUtils.applyStyle gives the text the shared look instead.
                accountRegisterText.setTextColor(ResUtils.parseColor(SdkConfig.registerTextColor));
            }else{
                ViewUtils.applyStyle(accountRegisterText);
            }

        }else{
            accountRegisterLayout.setVisibility(View.GONE);
        }
        // 游客登录模块
        if(SdkConfig.visitorLoginEnabled){
            // 显示游客登录layout
            if (visitorLoginLayout.getVisibility()!=View.VISIBLE){
                visitorLoginLayout.setVisibility(View.VISIBLE);
            }
            // 游客登录ICON
            String wyGuestLoginImUrl=getRemoteOrDefault("wyGuestLoginImUrl",SdkConfig.visitorIconUrl);
            if(!TextUtils.isEmpty(wyGuestLoginImUrl)){
                ImageLoader.load(wyGuestLoginImUrl,visitorLoginIcon);
            }else{
                visitorLoginIcon.setImageResource(ResUtils.getResId("wy_iv_visitor_login_large", "drawable"));
                ViewUtils.applyStyle(visitorLoginIcon);
            }
            // 游客登录文案
            if(!TextUtils.isEmpty(SdkConfig.visitorText)){
                visitorLoginText.setText(SdkConfig.visitorText);
            }else{
                visitorLoginText.setText("");
            }
            // 游客登录文案颜色
            if (!TextUtils.isEmpty(SdkConfig.visitorTextColor)){
                visitorLoginText.setTextColor(ResUtils.parseColor(SdkConfig.visitorTextColor));
            }else{
                ViewUtils.applyStyle(visitorLoginText);
            }

        }else{
            visitorLoginLayout.setVisibility(View.GONE);
        }
        // 手机登录模块
        if (SdkConfig.mobileLoginEnabled){
            // 显示手机登录layout
            if (mobileLoginLayout.getVisibility()!=View.VISIBLE){
                mobileLoginLayout.setVisibility(View.VISIBLE);
            }
            // 手机登录ICON
            String wyMobileLoginImUrl=getRemoteOrDefault("wyMobileLoginImUrl",SdkConfig.mobileIconUrl);

            if (!TextUtils.isEmpty(wyMobileLoginImUrl)){
                ImageLoader.load(wyMobileLoginImUrl, mobileLoginIcon);
            }else{
                mobileLoginIcon.setImageResource(ResUtils.getResId("wy_iv_phone_login_recommend_large", "drawable"));
                ViewUtils.applyStyle(mobileLoginIcon);
            }

            // 手机登录文案
            if(!TextUtils.isEmpty(SdkConfig.mobileText)){
                mobileLoginText.setText(SdkConfig.mobileText);
            }else{
                mobileLoginText.setText("");
            }
            // 手机登录文案颜色
            if (!TextUtils.isEmpty(SdkConfig.mobileTextColor)){
                mobileLoginText.setTextColor(ResUtils.parseColor(SdkConfig.mobileTextColor));
            }else{
                ViewUtils.applyStyle(mobileLoginText);
            }

        }else{
            mobileLoginLayout.setVisibility(View.GONE);
        }

        // 微信登录模块
        if(SdkConfig.wxLoginEnabled){
            // 显示微信登录layout
            if(wxLoginLayout.getVisibility()!=View.VISIBLE){
                wxLoginLayout.setVisibility(View.VISIBLE);
            }

            String wyWxLoginImUrl=getRemoteOrDefault("wyWxLoginImUrl", SdkConfig.wxIconUrl) ;

            if (!TextUtils.isEmpty(wyWxLoginImUrl)){
                ImageLoader.load(wyWxLoginImUrl, wxLoginIcon);
            }else{
                wxLoginIcon.setImageResource(ResUtils.getResId("wy_iv_wx_login_large", "drawable"));
                ViewUtils.applyStyle(wxLoginIcon);
            }

            // 微信登录文案
            if(!TextUtils.isEmpty(SdkConfig.wxText)){
                wxLoginText.setText(SdkConfig.wxText);
            }else{
                wxLoginText.setText("");
            }
            // 微信登录文案颜色
            if (!TextUtils.isEmpty(SdkConfig.wxTextColor)){
                wxLoginText.setTextColor(ResUtils.parseColor(SdkConfig.wxTextColor));
            }else{
                ViewUtils.applyStyle(wxLoginText);
            }

        }else{
            wxLoginLayout.setVisibility(View.GONE);
        }

        // 一键登录模块
        if (SdkConfig.fastLoginEnabled){
            // 如果取到Token标识成功
            if (OneClickUtils.getInstance().tokenSucceeded){
                // Needs both the config flag and a token already obtained by OneClickUtils; this
                // is checked only when the view is built, so a token that arrives later does not
                // show the entry until onCreateView runs again.
                fastLoginLayout.setVisibility(View.VISIBLE);
                // 一键登录ICON
                String wyFastLoginImUrl=getRemoteOrDefault("wyFastLoginImUrl",SdkConfig.fastIconUrl) ;

                if (!TextUtils.isEmpty(wyFastLoginImUrl)){
                    ImageLoader.load(wyFastLoginImUrl,fastLoginIcon);
                }else{
                    fastLoginIcon.setImageResource(ResUtils.getResId("wy_iv_one_click_login", "drawable"));
                    ViewUtils.applyStyle(fastLoginIcon);
                }
                // 一键登录文案
                fastLoginText.setText(!TextUtils.isEmpty(SdkConfig.fastText)?SdkConfig.fastText:"");
                // 一键登录文案颜色
                if(!TextUtils.isEmpty(SdkConfig.fastTextColor)){
                    fastLoginText.setTextColor(ResUtils.parseColor(SdkConfig.fastTextColor));
                }else{
                    ViewUtils.applyStyle(fastLoginText);
                }

            }else{
                fastLoginLayout.setVisibility(View.GONE);
            }
        }else{
            // 未开启一键登录
            fastLoginLayout.setVisibility(View.GONE);
        }

        // Styles the root container after every module has settled its visibility.
        ViewUtils.applyLayoutStyle(rootLayout);

        ViewUtils.applyStyle(haveAccountText);
        ViewUtils.applyStyle(forgetPwdText);

        // 监听SIGN
        signReceiver = new SignReceiver();
        // The receiver is registered on the activity, so onDestroy must unregister it from the
        // activity as well.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xx.cn.xxbox.android.sign");

        // 只接收本应用发出的广播
        ContextCompat.registerReceiver(getActivity(), signReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // When both flags are set, the whole screen is hidden and a visitor login starts with no
        // tap; clearing pendingFirstLogin afterwards makes this happen once each time the flag is
        // raised.
        if (SdkConfig.visitorLoginEnabled && SdkConfig.pendingFirstLogin) {
            rootLayout.setVisibility(View.GONE);
            presenter.visitorLogin();
            SdkConfig.pendingFirstLogin = false;
        }
    }

    /**
     * 默认值为空时取本地缓存的远程配置
     */
    private String getRemoteOrDefault(String key, String defaultValue) {
        // A non-empty default always wins, and the cache is read only when the default is empty.
        // For example, default "" with cached "x" gives "x"; default "a" gives "a" whatever the
        // cache holds; an empty default and an empty cache give "", so the result is never null.
        if (TextUtils.isEmpty(defaultValue)){
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(key))){
                defaultValue=SpUtils.getInstance().getString(key);
            }else{
                defaultValue="";
            }
        }
        return defaultValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates by layout name; the fragment itself, through BaseFragment, receives the root's
        // touch events before the views are bound.
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_first_login", "layout"), container, false);
        view.setOnTouchListener(this);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the flag stays false; with "isSwitchAccount" true, the inherited
        // backImageView appears, if present, and the flag is cleared after use.
        Bundle bundle = getArguments();
        if (bundle != null) {
            switchAccountPending = bundle.getBoolean("isSwitchAccount");
            if (switchAccountPending && null != backImageView) {
                backImageView.setVisibility(View.VISIBLE);
                switchAccountPending = false;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindViews; getActivity() must still return the activity
        // at this point.
        getActivity().unregisterReceiver(signReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view needs focus in touch mode so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of the back key is consumed, which keeps this screen from
                // being dismissed by back; every other key event passes on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        return true;
                    }
                }
                return false;
            }
        });
        // 检测微信登录发起接口信息
        String wxLoginCode=SpUtils.getInstance().getString(wxUserInfoCodeKey,"");

        if (!TextUtils.isEmpty(wxLoginCode)){
            // The stored code is cleared right after being handed to the presenter, so each code
            // is used once; an empty value means no pending WeChat login.
            presenter.wxLogin(wxLoginCode);

            SpUtils.getInstance().put(wxUserInfoCodeKey,"");
        }
    }

    /**
     * Reads the "uid" and "token" extras and forwards them to presenter.signLogin; missing extras
     * arrive as null.
     */
    private class SignReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("uid");
            String token = intent.getStringExtra("token");

            String pkgName = intent.getStringExtra("app_pkg");

            presenter.signLogin(uid, token);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == ResUtils.getResId("wy_visitor_login_iv", "id")) {
            presenter.visitorLogin();
        } else if (view.getId() == ResUtils.getResId("wk_account_login_iv", "id")) {
            presenter.accountLogin();
        } else if (view.getId() == ResUtils.getResId("wy_mobile_login_iv", "id")) {
            presenter.mobileLogin();
        } else if (view.getId() == ResUtils.getResId("wy_wx_login_iv", "id")) {
            startWxLogin();
        } else if (view.getId() == ResUtils.getResId("wy_fast_login_iv", "id")) {
            // One-click login is debounced through ResUtils.isFastClick, and this fragment is
            // passed to OneClickUtils along with the activity.
            if (!ResUtils.isFastClick()) {
                OneClickUtils.getInstance().startLogin(getActivity(), this);
            }
        } else if (view.getId() == ResUtils.getResId("wy_have_account_login_tv", "id")) {
            openAccountRegisterOrLogin(true);
        }
        else if(view.getId() == ResUtils.getResId("wy_forget_pwd_contact_customer", "id")){
            openForgetPwd();
        }

    }

    private void openForgetPwd() {
        // Sets this fragment as the target with request code 1, so ForgetPwdFragment can reach it
        // through getTargetFragment.
        Fragment fragment=ForgetPwdFragment.newInstance();
        fragment.setTargetFragment(this,1);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));

    }

    // handler类接收数据
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that builds the fragment;
            // what 0, 1 and 2 select the game, account and visitor icons, and msg.obj must be a
            // Bitmap or the cast throws.
            switch (msg.what) {
                case 0:
                    Bitmap gameBp = (Bitmap) msg.obj;
                    gameIcon.setImageBitmap(gameBp);
                    break;
                case 1:
                    Bitmap accountIconBp = (Bitmap) msg.obj;
                    accountLoginIcon.setImageBitmap(accountIconBp);
                    break;
                case 2:
                    Bitmap visitorIconBp = (Bitmap) msg.obj;
                    visitorLoginIcon.setImageBitmap(visitorIconBp);
                    break;
            }
        }
    };

}
