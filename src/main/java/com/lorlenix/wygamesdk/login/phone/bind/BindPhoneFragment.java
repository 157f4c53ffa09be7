/*
 * Collects a phone number and SMS code, hands them to a BindPhonePresenter, and shows the results
 * the presenter reports back through the BindPhoneView methods. The presenter is attached from
 * outside: BindPhonePresenterImpl's constructor calls setPresenter, which must happen before any
 * button is clicked. Once the presenter reports that a code was sent, a countdown disables the
 * code button and later restores it. A successful bind, or closing the page, runs
 * proceedAfterBind, which opens the real-name page or finishes login according to the action
 * string from the arguments.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * Fragment to bind user phone with SMS code validation.
 */
public class BindPhoneFragment extends BaseFragment implements BindPhoneView, View.OnClickListener {


    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button finishButton;
    private BindPhonePresenter presenter;
    private View splitLine;
    private TextView titleText;
    private ImageView backButton;
    private ImageView closeButton;
    private AccountInfo accountInfo;
    private ImageView gameIcon;
    private LinearLayout contentLayout;
    private String realNameAction;
    /**
     * Held so that onDestroyView can cancel it; each startCountDown call replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Undoes startCountDown: it restores the width saved before narrowing, the green selector
     * background, white text and the re-get label, and hides the split line. requestLayout makes
     * the width change take effect.
     */
    private void resetCodeButton(int width) {
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        lp.width = width;
        getCodeButton.setBackground(ResUtils.getContext().getResources().getDrawable(ResUtils.getResId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.applyButtonStyle(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(ResUtils.getString(ResUtils.getResId("wy_re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        titleText = view.findViewById(ResUtils.getResId("wy_title_tv", "id"));
        getCodeButton = (Button) view.findViewById(ResUtils.getResId("wy_get_verification_code_btn", "id"));
        finishButton = (Button) view.findViewById(ResUtils.getResId("wy_finish_btn", "id"));
        splitLine = view.findViewById(ResUtils.getResId("wy_split_line_view", "id"));
        closeButton = view.findViewById(ResUtils.getResId("wy_close_bing_phone_iv", "id"));
        phoneEdit = view.findViewById(ResUtils.getResId("wy_phone_num_et", "id"));
        codeEdit = view.findViewById(ResUtils.getResId("wy_verification_code_et", "id"));
        contentLayout = view.findViewById(ResUtils.getResId("wy_fragment_bind_phone_ly", "id"));
        gameIcon = (ImageView)view.findViewById(ResUtils.getResId("wk_game_iv", "id"));
        finishButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        MarqueTextView.setupEditText(codeEdit);
        // When the config flag is 1, the content area gets the common fixed height and the game
        // icon is shown. Otherwise the layout keeps its inflated height and the icon keeps its
        // layout visibility.
        if(SdkConfig.showGameIcon.equals("1")){
            contentLayout.getLayoutParams().height = (int)ResUtils.getDimension(ResUtils.getResId("wy_fragment_common_height", "dimen"));
            gameIcon.setVisibility(View.VISIBLE);
        }
        // With no action string in the arguments (e.g. newInstance() alone) the bind is optional.
        if (realNameAction != null && realNameAction.contains("mobile_must")) {
            // Hiding close removes the only shown way to reach proceedAfterBind other than a
            // successful bind.
            closeButton.setVisibility(View.GONE);
        }
        backButton = (ImageView) view.findViewById(ResUtils.getResId("wy_back_iv", "id"));
        ViewUtils.applyLayoutStyle(contentLayout);
        ViewUtils.applyButtonStyle(getCodeButton);
        ViewUtils.applyButtonStyle(finishButton);


    }


    public BindPhoneFragment() {
        // Required empty public constructor
    }

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    private void proceedAfterBind() {
        // Accepts both the mobile and mobile_must prefixes, unlike the prompt page, and the _must
        // suffix on real_name sets coerce true. Example: mobile_must&real_name opens the real-name
        // page with coerce false. Null, empty or an unlisted value such as mobile_must finishes
        // login directly.
        if (realNameAction != null && !realNameAction.equals("")) {
            switch (realNameAction) {
                case "mobile&real_name":
                case "mobile_must&real_name":
                    openRealName(accountInfo, false);
                    return;
                case "mobile&real_name_must":
                case "mobile_must&real_name_must":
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
        // Pushes the real-name page onto the shared content container, passing the account and the
        // coerce flag under resource-named keys.
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), infoData);
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), coerceValue);
        realNameFragment.setArguments(bundle);
        FragmentUtils.addFragment(getFragmentManager(), realNameFragment, ResUtils.getResId("wy_content_fl", "id"));

    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 登录全流程完成
     */
    public void completeLogin(boolean isSuc, AccountInfo accountInfo, String msg) {
        // Uses the same agreement gate as the prompt page. The float ball sidebar is shown only
        // after the result is reported, and only when its bind-phone flag is set.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            openUserAgreement(accountInfo);
        } else {
            WyGameHandler.onLoginResult(isSuc, accountInfo, msg);
            //显示悬浮
            if(FloatBallSidebarFrameLayout.isShowBindPhone){
                FloatingMagnetView.showFloatBallSidebar();
            }
        }

    }

    @Override
    public void startCountDown() {
        // Switches the code button to a disabled countdown look. The disabled state keeps it from
        // sending another request until onFinish re-enables it.
        splitLine.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        getCodeButton.setText(ResUtils.getInteger(ResUtils.getResId("wy_sms_count_down", "integer")) + "");

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // The current width is captured before narrowing so that onFinish can restore it; the
        // anonymous timer reads it as an effectively final local.
        int width = lp.width;
        lp.width = (int)ResUtils.getDimension(ResUtils.getResId("wy_btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();

        // The total length is the configured seconds times 1000 ms, with one tick per second.
        // Example: with a count of 60, a tick at 59400 ms left shows 59, because integer division
        // drops the fraction.
        countDownTimer = new CountDownTimer(ResUtils.getInteger(ResUtils.getResId("wy_sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                resetCodeButton(width);
            }
        }.start();
    }

    public void openUserAgreement(AccountInfo infoData) {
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
    public String getPhone() {
        // Trimmed so that surrounding spaces are neither checked nor sent.
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getCode() {
        // Trimmed like the phone; an empty result makes the presenter stop before any request.
        return codeEdit.getText().toString().trim();
    }

    @Override
    public void onBindSuccess() {
        // Set before moving on, so the flag is raised only by a real bind and not when the page is
        // closed.
        FloatBallSidebarFrameLayout.isShowBindPhoneSuccess = true;
        proceedAfterBind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title and back button are set here because initViews only looks up the back button.
        titleText.setText(ResUtils.getResId("wy_bind_phone", "string"));
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getResId("wy_finish_btn", "id")) {
            // The account's uid comes first and the global SdkConfig uid is the fallback. With
            // neither, the bind request is not sent.
            String uid = "";
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getUid())) {
                uid = accountInfo.getUid();
            } else if (!TextUtils.isEmpty(SdkConfig.uid)) {
                uid = SdkConfig.uid;
            }

            if (!TextUtils.isEmpty(uid)) {
                presenter.bindPhone(uid);
            } else {
                showMsg(ResUtils.getString(ResUtils.getResId("wy_parameter_error", "string")));
            }

        } else if (v.getId() == ResUtils.getResId("wy_get_verification_code_btn", "id")) {
            presenter.requestSmsCode();
        }else if(v.getId() == ResUtils.getResId("wy_close_bing_phone_iv", "id")){
            // Closing skips the bind but follows the same path as a success, without setting the
            // success flag.
            proceedAfterBind();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null. A null account makes onClick fall back to
        // SdkConfig.uid.
        if (getArguments() != null) {
            accountInfo = getArguments().getParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")));
            realNameAction = getArguments().getString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown ends with the view, so it no longer holds this page or updates its button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taking focus routes key events to this view's listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // swallow the back key release
                return KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        } );
    }
}
