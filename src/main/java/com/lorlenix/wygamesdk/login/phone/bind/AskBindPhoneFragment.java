/*
 * Shows a prompt after login that offers to bind a phone number before login finishes. onCreate
 * reads the account and a real-name action string from the arguments. While the views are built,
 * that string decides whether the bind page is pushed at once, and later which page follows when
 * the user continues instead. Continuing leads either to the real-name page or to completeLogin,
 * which shows the user agreement until a stored privacy flag is set and only then reports the
 * result through WyGameHandler. The do-not-remind choice lives in a field that onDestroy writes to
 * SpUtils, with a timestamp when it is on.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * Asks user whether to bind phone. Opens the bind phone page right away when the real name action includes 'mobile_must'.
 */
public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout bindPhoneLayout;
    private AccountInfo accountInfo;
    private TextView bindPhoneButton;
    private LinearLayout noRemindLayout;
    /**
     * Toggled by the no-remind row and reset to false in onActivityCreated. It is persisted only
     * when the fragment is destroyed, so the stored value is whatever was showing at that moment.
     */
    private boolean noRemindAgain = false;
    private ImageView noRemindImage;
    private TextView continueLoginButton;
    /**
     * Real-name action string from the arguments. initViews matches it by substring, while
     * continueLogin matches it by exact value.
     */
    private String realNameAction;

    private void initViews(View view) {
        bindPhoneLayout = view.findViewById(ResUtils.getResId("wy_bind_phone_rl", "id"));
        noRemindImage = (ImageView) view.findViewById(ResUtils.getResId("wy_no_remind_again_iv", "id"));
        bindPhoneButton = (TextView) view.findViewById(ResUtils.getResId("wy_bind_phone_btn", "id"));
        continueLoginButton = (TextView) view.findViewById(ResUtils.getResId("wy_continue_login_btn", "id"));
        noRemindLayout = view.findViewById(ResUtils.getResId("wy_no_remind_again_ll", "id"));
        bindPhoneButton.setOnClickListener(this);
        continueLoginButton.setOnClickListener(this);
        noRemindLayout.setOnClickListener(this);
        // This is a substring test, so any action containing mobile_must, for example
        // mobile_must&real_name, pushes the bind page on top before this prompt is used. It runs
        // during onCreateView, after onCreate has filled the field.
        if (realNameAction.contains("mobile_must")) {
            openBindPhone();
        }
        ViewUtils.applyLayoutStyle(bindPhoneLayout);
        ViewUtils.applyButtonStyle(continueLoginButton);
        ViewUtils.applyButtonStyle(bindPhoneButton);
    }

    private void openBindPhone() {
        // The account and the action string are forwarded under the same keys onCreate reads, so
        // the bind page can decide whether it may be closed and which page follows a bind.
        BindPhoneFragment fragment = BindPhoneFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), realNameAction);
        fragment.setArguments(bundle);
        // The presenter is not stored here: its constructor hands itself to the fragment through
        // setPresenter, and the fragment's field keeps it. Without this line the bind page's
        // buttons would have no presenter to call.
        new BindPhonePresenterImpl(fragment, new BindPhoneModelImpl());
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));

    }

    private void toggleNoRemind() {
        if (noRemindAgain) {
            noRemindAgain = false;
            noRemindImage.setImageResource(ResUtils.getResId("wy_iv_unselected", "drawable"));
        } else {
            noRemindAgain = true;
            noRemindImage.setImageResource(ResUtils.getResId("wy_iv_selected", "drawable"));
        }
    }

    private void continueLogin() {
        // Only two exact values lead to the real-name page here. mobile_must&real_name and every
        // other value, including null or empty, fall through to completeLogin. Example:
        // mobile&real_name_must opens the real-name page with coerce true.
        if (realNameAction != null && !realNameAction.equals("")) {
            switch (realNameAction) {
                case "mobile&real_name":
                    openRealName(accountInfo, false);
                    return;
                case "mobile&real_name_must":
                    openRealName(accountInfo, true);
                    return;
            }
        }
        completeLogin(true, accountInfo, "");

    }


    /**
     * 打开实名认证
     */
    public void openRealName(AccountInfo infoData, boolean coerceValue) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), infoData);
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), coerceValue);
        realNameFragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), realNameFragment, ResUtils.getResId("wy_content_fl", "id"));

    }

    /**
     * 登录全流程完成
     */
    public void completeLogin(boolean isSuc, AccountInfo accountInfo, String msg) {
        // Until the privacy flag is stored as true, the agreement page is shown instead and the
        // login result is not reported from here.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            openUserAgreement(accountInfo);
        } else {
            WyGameHandler.onLoginResult(isSuc, accountInfo, msg);
        }

    }

    public void openUserAgreement(AccountInfo infoData) {
        // Re-checks the flag, so a direct call does nothing once the flag is true.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            Fragment fragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), infoData);
            bundle.putBoolean("isUserPrivacy", true);
            fragment.setArguments(bundle);
            FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every newly created view starts unchecked, so the image matches the false field.
        noRemindAgain = false;
        noRemindImage.setImageResource(ResUtils.getResId("wy_iv_unselected", "drawable"));
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so each branch compares against the same lookups
        // used in initViews.
        if (v.getId() == ResUtils.getResId("wy_bind_phone_btn", "id")) {
            openBindPhone();
        } else if (v.getId() == ResUtils.getResId("wy_continue_login_btn", "id")) {
            continueLogin();
        } else if (v.getId() == ResUtils.getResId("wy_no_remind_again_ll", "id")) {
            toggleNoRemind();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountInfo = getArguments().getParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")));
            realNameAction = getArguments().getString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_ask_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Written on every destroy, so leaving with the box unchecked also clears an earlier true.
        // The time is stored only when the box is checked.
        SpUtils.getInstance().putBoolean(ResUtils.getString(ResUtils.getResId("wy_key_no_remind_again", "string")), noRemindAgain);
        if(noRemindAgain){
            SpUtils.getInstance().put("key_no_remind_again_time", System.currentTimeMillis());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must hold focus to receive key events, which lets the listener below consume
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // swallow the back key release
                return KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }
}
