/*
 * Shows the phone-number and SMS-code login screen and acts as the passive view for
 * PhoneLoginPresenter. Button clicks call the presenter, which reads both fields back through
 * getPhoneNumber and getVerificationCode. The presenter answers by calling startCountDown, the
 * toast methods or one of the navigation methods. After a code is sent, the get-code button turns
 * into a disabled countdown label and is restored when the timer ends; the timer is cancelled when
 * the view is destroyed. Navigation puts the agreement, bind-phone or real-name screen into the
 * wy_content_fl container and passes the account in the arguments. An optional phone number from
 * the arguments pre-fills the number field.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class PhoneLoginFragment extends BaseFragment implements PhoneLoginView, View.OnClickListener {
    private LinearLayout fragmentLayout;
    private EditText phoneNumEt;
    private EditText codeEt;
    private Button loginBtn;
    private Button getCodeBtn;

    private PhoneLoginPresenter presenter;
    /**
     * Pre-fill number read from the arguments in onCreate; stays null when no arguments were
     * given.
     */
    private String phoneNum;
    private View splitLine;
    /**
     * Kept so onDestroyView can cancel a running countdown; null until the first successful code
     * request.
     */
    private CountDownTimer countDownTimer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_phone_login", "layout"), container, false);
        // The root view sends its touches to this fragment, so BaseFragment must provide the
        // View.OnTouchListener that this call needs.
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Views are looked up by resource name through ResUtils rather than by R constants, so
        // each name must match a declared id.
        phoneNumEt = view.findViewById(ResUtils.getResId("wy_phone_num_et", "id"));
        codeEt = view.findViewById(ResUtils.getResId("wy_verification_code_et", "id"));
        loginBtn = view.findViewById(ResUtils.getResId("wy_login_btn", "id"));
        fragmentLayout = view.findViewById(ResUtils.getResId("wy_fragment_phone_login_ly", "id"));
        getCodeBtn = view.findViewById(ResUtils.getResId("wy_get_verification_code_btn", "id"));
        splitLine = view.findViewById(ResUtils.getResId("wy_split_line_view", "id"));
        MarqueTextView.setupEditText(codeEt);

        loginBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        ViewUtils.applyLayoutStyle(fragmentLayout);
        ViewUtils.applyButtonStyle(getCodeBtn);
        ViewUtils.applyButtonStyle(loginBtn);
    }

    public static PhoneLoginFragment newInstance() {
        return new PhoneLoginFragment();
    }

    @Override
    public void setPresenter(PhoneLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startCountDown() {
        splitLine.setVisibility(View.VISIBLE);
        getCodeBtn.setEnabled(false);
        getCodeBtn.setTextColor(Color.BLACK);
        getCodeBtn.setBackgroundColor(Color.WHITE);
        // The countdown length in seconds comes from one integer resource, shown at once as the
        // label and multiplied by 1000 for the timer; e.g. 60 gives a 60,000 ms timer that ticks
        // every 1,000 ms.
        String countDown = ResUtils.getInteger(ResUtils.getResId("wy_sms_count_down", "integer")) + "";
        getCodeBtn.setText(countDown);
        final int originalWidth;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeBtn.getLayoutParams();
        // The layout width is saved before it is overwritten, so the final local can be captured
        // by the timer and restored in resetGetCodeButton.
        originalWidth = layoutParams.width;
        layoutParams.width = (int) ResUtils.getDimension(ResUtils.getResId("wy_btn_count_down_width", "dimen"));
        getCodeBtn.requestLayout();
        countDownTimer = new CountDownTimer(ResUtils.getInteger(ResUtils.getResId("wy_sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4,500 ms left shows "4".
                getCodeBtn.setText((millisUntilFinished / 1000) + "");
            }

            @Override
            public void onFinish() {
                // The timer is cancelled in onDestroyView, so this runs only while the view exists.
                resetGetCodeButton(originalWidth);
            }
        }.start();
    }

    /**
     * 重置获取验证码按钮显示
     */
    private void resetGetCodeButton(int width) {
        // Undoes startCountDown: re-enables the button, restores the saved width, the green
        // selector background and white text, switches to the re-get label and hides the split
        // line again.
        getCodeBtn.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeBtn.getLayoutParams();
        layoutParams.width = width;
        getCodeBtn.setBackground(ResUtils.getContext().getResources().getDrawable(ResUtils.getResId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.applyButtonStyle(getCodeBtn);
        getCodeBtn.setTextColor(Color.WHITE);
        getCodeBtn.requestLayout();
        getCodeBtn.setText(ResUtils.getString(ResUtils.getResId("wy_re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    @Override
    public void handleLoginResult(boolean isSuccess, AccountInfo accountInfo, String msg) {
        // The login result reaches WyGameHandler only once the privacy flag is true; otherwise the
        // agreement screen is shown with the account, and isSuccess and msg are not passed on.
        if (SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            WyGameHandler.onLoginResult(isSuccess, accountInfo, msg);
        } else {
            showUserAgreement(accountInfo);
        }
    }

    public void showUserAgreement(AccountInfo accountInfo) {
        // Checks the flag again, so a direct call does nothing once the flag is true.
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            Fragment userAgreementFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
            // isUserPrivacy is a literal key, while the account key comes from a string resource.
            bundle.putBoolean("isUserPrivacy", true);
            userAgreementFragment.setArguments(bundle);
            FragmentUtils.replaceFragment(getFragmentManager(), userAgreementFragment, ResUtils.getResId("wy_content_fl", "id"));
        }
    }

    @Override
    public void navigateToAskBind(AccountInfo accountInfo, String action) {
        Fragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        // The action is passed on unchanged, e.g. "mobile_must&real_name", for the bind screen to
        // read.
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_real_name_action", "string")), action);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void navigateToRealName(AccountInfo accountInfo, boolean coerce) {
        Fragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
        // coerce is true for the forced real_name_must action and false for the optional one.
        bundle.putBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")), coerce);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public String getPhoneNumber() {
        // Values are trimmed before the presenter validates them, so leading or trailing spaces
        // are ignored.
        return phoneNumEt.getText().toString().trim();
    }

    @Override
    public String getVerificationCode() {
        return codeEt.getText().toString().trim();
    }

    @Override
    public void showMsg(String errorMsg) {
        ToastUtils.show(errorMsg);
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        ToastUtils.show(errorMsg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has read phoneNum and onCreateView has bound phoneNumEt; an empty or
        // missing number leaves the field untouched.
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNumEt.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are compared with ids resolved by name at runtime, which is why an if chain is used
        // here; both branches need setPresenter to have been called first.
        if (v.getId() == ResUtils.getResId("wy_login_btn", "id")) {
            presenter.login();
        } else if (v.getId() == ResUtils.getResId("wy_get_verification_code_btn", "id")) {
            presenter.requestSmsCode();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key itself is a string resource; a bundle without it leaves phoneNum null.
            phoneNum = bundle.getString(ResUtils.getString(ResUtils.getResId("wy_key_phone_num", "string")));
        }
    }
}
