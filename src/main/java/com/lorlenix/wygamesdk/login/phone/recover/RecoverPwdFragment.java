/*
 * Drives the password-recovery screen. It inflates a layout and binds its views by resource name
 * through ResUtils. Clicks go to a RecoverPwdPresenter, which reads the phone, code and password
 * back through the getters. The presenter answers with showCountDown after an SMS request
 * succeeds, and with showAccountInfo after a reset succeeds; showAccountInfo swaps the entry
 * fields for the account and password display and offers a way back to the login fragment. The
 * phone number from the arguments is read in onCreate and written into the edit box in
 * onActivityCreated, after onCreateView has bound the views. The countdown timer is the one piece
 * of state that outlives a click, and it is cancelled in onDestroyView.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRepository;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 找回密码
 */
public class RecoverPwdFragment extends BaseFragment implements RecoverPwdView, View.OnClickListener {

    /**
     * Presenter
     */
    private RecoverPwdPresenter presenter;

    /**
     * SMS countdown, cancelled when the view is destroyed
     */
    private CountDownTimer countDownTimer;

    /**
     * Root layout of the recover password page
     */
    private LinearLayout recoverLayout;

    /**
     * "retrieve pwd" entry for phone number layout
     */
    private LinearLayout enterPhoneLayout;

    /**
     * "retrieve pwd" entry for password layout
     */
    private LinearLayout enterPwdLayout;

    /**
     * "retrieve pwd" entry for SMS verification code layout
     */
    private LinearLayout enterCodeLayout;

    /**
     * "retrieve pwd" layout for display user's account info
     */
    private LinearLayout accountLayout;

    /**
     * "retrieve pwd" layout for display user's password info
     */
    private LinearLayout passwordLayout;

    /**
     * Toggle Password icon, which turns plain-text password into cipher-text and vice-versa
     */
    private ImageView pwdToggleIcon;

    /**
     * Password edit box
     */
    private EditText pwdEdit;

    /**
     * Return to Login button
     */
    private Button returnLoginButton;

    /**
     * Finish button
     */
    private Button finishButton;

    /**
     * Phone number edit box
     */
    private EditText phoneEdit;

    /**
     * SMS verification code edit box
     */
    private EditText codeEdit;

    /**
     * Get SMS verification code button
     */
    private Button getCodeButton;

    /**
     * Split line, which disappears when getCodeButton is available
     */
    private View splitLine;

    /**
     * Display user's account info
     */
    private TextView accountText;

    /**
     * Display user's password info
     */
    private TextView passwordText;

    /**
     * Phone number passed in the arguments
     */
    private String phoneNum;

    /**
     * User's account info
     */
    private String account;

    /**
     * Whether password being plain-text
     */
    private boolean pwdVisible = false;

    /**
     * Looks up each view by string name through ResUtils, so every name here must match an id in
     * the inflated layout. It must run before any other method touches these fields, which is why
     * onCreateView calls it right after inflating.
     */
    private void bindViews(View rootView) {

        recoverLayout = rootView.findViewById(ResUtils.getResId("wy_revocer_pwd_ll", "id"));
        TextView title = rootView.findViewById(ResUtils.getResId("wy_title_tv", "id"));
        enterPhoneLayout = rootView.findViewById(ResUtils.getResId("wy_enter_phone_num_ll", "id"));
        enterPwdLayout = rootView.findViewById(ResUtils.getResId("wy_enter_pwd_ll", "id"));
        enterCodeLayout = rootView.findViewById(ResUtils.getResId("wy_enter_verification_code_ll", "id"));
        accountLayout = rootView.findViewById(ResUtils.getResId("wy_account_ll", "id"));
        passwordLayout = rootView.findViewById(ResUtils.getResId("wy_wy_password_ll", "id"));
        pwdToggleIcon = rootView.findViewById(ResUtils.getResId("wy_iv_psd_un_look", "id"));
        pwdEdit = rootView.findViewById(ResUtils.getResId("wy_pwd_et", "id"));
        returnLoginButton = rootView.findViewById(ResUtils.getResId("wy_return_login_btn", "id"));
        finishButton = rootView.findViewById(ResUtils.getResId("wy_finish_btn", "id"));
        phoneEdit = rootView.findViewById(ResUtils.getResId("wy_phone_num_et", "id"));
        codeEdit = rootView.findViewById(ResUtils.getResId("wy_verification_code_et", "id"));
        getCodeButton = rootView.findViewById(ResUtils.getResId("wy_get_verification_code_btn", "id"));
        splitLine = rootView.findViewById(ResUtils.getResId("wy_split_line_view", "id"));
        accountText = rootView.findViewById(ResUtils.getResId("wy_account_tv", "id"));
        passwordText = rootView.findViewById(ResUtils.getResId("wy_password_tv", "id"));

        // This fragment is the single click listener for all four views, and onClick tells them
        // apart by id.
        returnLoginButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        pwdToggleIcon.setOnClickListener(this);
        MarqueTextView.setupEditText(pwdEdit);
        MarqueTextView.setupEditText(codeEdit);
        ViewUtils.applyLayoutStyle(recoverLayout);
        ViewUtils.applyButtonStyle(getCodeButton);
        ViewUtils.applyButtonStyle(finishButton);
        ViewUtils.applyButtonStyle(returnLoginButton);
    }

    /**
     * Creates the fragment without arguments. A caller that wants the phone box prefilled must set
     * arguments under the wy_key_phone_num key before the fragment is attached, because onCreate
     * reads them.
     */
    public static RecoverPwdFragment newInstance() {
        return new RecoverPwdFragment();
    }

    /**
     * Switch to account Login page and autofill with user's account info
     */
    private void openLoginPage() {

        WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle data = new Bundle();
        // Tells the login fragment to open in login mode and passes it the account stored by
        // showAccountInfo.
        data.putBoolean(ResUtils.getString(ResUtils.getResId("wy_key_is_login_view", "string")), true);
        data.putString(ResUtils.getString(ResUtils.getResId("wy_key_wk_account", "string")), account);
        fragment.setArguments(data);

        WyAccountRepository repository = new WyAccountRepository();
        // The new WyAccountPresenter is not stored here; it is built with the fragment and a
        // repository before that fragment replaces this one in the wy_content_fl container.
        new WyAccountPresenter(fragment, repository);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void setPresenter(RecoverPwdPresenter presenter) {
        // RecoverPwdPresenterImpl's constructor calls this, so the presenter is in place before
        // onClick can forward to it.
        this.presenter = presenter;
    }

    @Override
    public void showAccountInfo(String account, String password) {

        // Keeps the account for openLoginPage. The remaining lines switch the page from form to
        // result by hiding the finish button and the phone, password and code entries, then
        // showing the account, password and return-to-login views.
        this.account = account;
        finishButton.setVisibility(View.GONE);
        enterPhoneLayout.setVisibility(View.GONE);
        enterPwdLayout.setVisibility(View.GONE);
        enterCodeLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        returnLoginButton.setVisibility(View.VISIBLE);
        accountText.setText(account);
        passwordText.setText(password);
    }

    @Override
    public void showCountDown() {

        // Turns the get-code button into a disabled black-on-white counter that starts at the
        // wy_sms_count_down value and is widened to wy_btn_count_down_width. The split line stays
        // visible while the button is in this state.
        splitLine.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        getCodeButton.setText(String.valueOf(ResUtils.getInteger(ResUtils.getResId("wy_sms_count_down", "integer"))));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // Final so that onFinish can put back the width the layout gave the button before it was
        // widened.
        final int originalWidth = layoutParams.width;
        layoutParams.width = (int) ResUtils.getDimension(ResUtils.getResId("wy_btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();
        // The duration is the count in seconds times 1000, with one tick per second. For example,
        // with a value of 60 the timer runs 60000 ms, and a tick at 59400 ms remaining shows 59
        // because the integer division truncates. The timer is kept in a field so onDestroyView
        // can cancel it.
        countDownTimer = new CountDownTimer(ResUtils.getInteger(ResUtils.getResId("wy_sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                restoreGetCodeButton(originalWidth);
            }
        }.start();
    }

    /**
     * Restore Get SMS Verification Code button after countdown finished
     *
     * @param originalWidth original width of button
     */
    private void restoreGetCodeButton(int originalWidth) {
        // Undoes showCountDown. It re-enables the button, restores its width, background drawable,
        // style and white text, relabels it with the re-get string and hides the split line again.
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        layoutParams.width = originalWidth;
        Resources resources = ResUtils.getContext().getResources();
        Drawable background = resources.getDrawable(ResUtils.getResId("wy_selector_btn_deep_green", "drawable"));
        getCodeButton.setBackground(background);
        ViewUtils.applyButtonStyle(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        // The width was changed on the LayoutParams object directly, so a new layout pass is
        // requested for the change to show.
        getCodeButton.requestLayout();
        getCodeButton.setText(ResUtils.getString(ResUtils.getResId("wy_re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void closePage() {
        // Pops the top entry of the fragment manager's back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public String getPhone() {
        // Trimmed so that surrounding spaces don't fail the presenter's phone check. The code and
        // password getters trim the same way, so a password's own leading or trailing spaces are
        // dropped and don't count toward its minimum length.
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return codeEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return pwdEdit.getText().toString().trim();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // phoneNum was read from the arguments in onCreate. This callback runs after onCreateView,
        // so phoneEdit is already bound when it is filled.
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEdit.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click, the same way bindViews found the views.
        if (view.getId() == ResUtils.getResId("wy_finish_btn", "id")) {
            presenter.submitReset();
        } else if (view.getId() == ResUtils.getResId("wy_return_login_btn", "id")) {
            openLoginPage();
        } else if (view.getId() == ResUtils.getResId("wy_get_verification_code_btn", "id")) {
            presenter.sendSmsCode();
        } else if (view.getId() == ResUtils.getResId("wy_iv_psd_un_look", "id")) {
            // A false pwdVisible means the box is masked. The first tap shows plain text with the
            // open-eye icon, the next tap masks it again, and the flag flips after either branch.
            if (!pwdVisible) {
                pwdToggleIcon.setImageResource(ResUtils.getResId("wy_iv_psd_look", "drawable"));
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwdToggleIcon.setImageResource(ResUtils.getResId("wy_iv_psd_unlook", "drawable"));
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdVisible = !pwdVisible;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without arguments phoneNum stays null, and onActivityCreated leaves the phone box empty.
        if (getArguments() != null) {
            phoneNum = getArguments().getString(ResUtils.getString(ResUtils.getResId("wy_key_phone_num", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(ResUtils.getResId("wy_fragment_recover_pwd", "layout"), container, false);
        // The fragment itself is passed as the touch listener, so it must be one through
        // BaseFragment, since this class doesn't declare that interface itself.
        rootView.setOnTouchListener(this);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps onTick and onFinish from touching the button after its view is gone.
        // The field is still null if no code was ever requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The root view must hold focus to receive key events. The listener returns true only for
        // the back key's release, consuming that event, and false for everything else so other
        // keys pass on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_UP
                        && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }
}
