/*
 * Shows the change-password form for the signed-in account and passes submission to a presenter
 * through the ChangePwdView contract. The presenter calls setPresenter on this fragment when it is
 * constructed, then reads both passwords through the getters and reports back through showMsg and
 * finishActivity. onCreateView inflates the layout and binds every view by resource name, so all
 * widget fields are set before onActivityCreated sets the title and before any click arrives.
 * Clicks on the two eye icons flip a per-field visibility flag, and the close icon ends in
 * finishActivity, as a successful submit does.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import android.os.Bundle;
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

import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 修改账号密码的界面
 */
public class ChangePwdFragment extends BaseFragment implements ChangePwdView, View.OnClickListener {
    /**
     * Stays null until a ChangePwdPresenter is constructed with this fragment, and the finish
     * button calls through it, so that construction has to happen before the user can submit.
     */
    private ChangePwdPresenterContract presenter;
    private LinearLayout changePwdLayout;
    private TextView titleView;
    private TextView accountView;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private ImageView newPwdToggle;
    private ImageView oldPwdToggle;
    private Button finishButton;
    private ImageView closeIcon;
    private ImageView backIcon;
    /**
     * Each flag is false while its field is masked; a tap on the matching eye icon swaps the icon
     * and transformation, then flips the flag.
     */
    private boolean newPwdVisible = false;
    private boolean oldPwdVisible = false;

    public static ChangePwdFragment newInstance() {
        return new ChangePwdFragment();
    }

    @Override
    public void setPresenter(ChangePwdPresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * 获取旧密码
     */
    @Override
    public String getOldPassword() {
        // Trimmed, so surrounding spaces do not count toward the presenter's minimum length: "
        // abc12  " is read as "abc12", five characters.
        return oldPwdEdit.getText().toString().trim();
    }
 
    /**
     * 获取新密码
     */
    @Override
    public String getNewPassword() {
        return newPwdEdit.getText().toString().trim();
    }

    @Override
    public void closeFragment() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 结束当前Activity
     */
    @Override
    public void finishActivity() {
        // Reports a successful login result with a null payload and an empty message, then shows
        // the sidebar float ball; the close icon takes this same path.
        WyGameHandler.onLoginResult(true, null, "");
        //显示全局浮球
        FloatingMagnetView.showFloatBallSidebar();
    }

    private void initViews(View view) {
        // Views are looked up by resource name through ResUtils, not by generated id constants, so
        // each name here must match an id in the inflated layout.
        changePwdLayout = (LinearLayout) view.findViewById(ResUtils.getResId("wy_change_pwd_ll", "id"));
        titleView = (TextView) view.findViewById(ResUtils.getResId("wy_title_tv", "id"));
        accountView = (TextView) view.findViewById(ResUtils.getResId("wy_account_tv", "id"));
        oldPwdEdit = (EditText) view.findViewById(ResUtils.getResId("wy_old_pwd_tv", "id"));
        newPwdEdit = (EditText) view.findViewById(ResUtils.getResId("wy_new_pwd_tv", "id"));
        newPwdToggle = (ImageView) view.findViewById(ResUtils.getResId("wy_iv_psd_un_look", "id"));
        oldPwdToggle = (ImageView) view.findViewById(ResUtils.getResId("wy_iv_old_psd_un_look", "id"));
        finishButton = (Button) view.findViewById(ResUtils.getResId("wy_finish_btn", "id"));
        closeIcon = (ImageView) view.findViewById(ResUtils.getResId("wy_close_change_pwd_iv", "id"));
        backIcon = (ImageView) view.findViewById(ResUtils.getResId("wy_back_iv", "id"));
        //返回按钮不需要
        backIcon.setVisibility(View.GONE);
        // The fragment handles all four clickable views itself and tells them apart by id in
        // onClick.
        closeIcon.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        newPwdToggle.setOnClickListener(this);
        oldPwdToggle.setOnClickListener(this);
        //MarqueTextView 文本滚动
        MarqueTextView.setupEditText(newPwdEdit);
        // Shows the account from the global config; whatever SdkConfig.account holds at
        // inflate time is what appears.
        accountView.setText(SdkConfig.account);//设置显示用户帐号
        ViewUtils.applyLayoutStyle(changePwdLayout);
        ViewUtils.applyButtonStyle(finishButton);
    }

    /**
     * Runs after onCreateView, so titleView is already bound when the title is set here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置标题为 修改密码
        titleView.setText(getString(ResUtils.getResId("wy_change_pwd_title", "string")));
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves its id by name again, using the same names as initViews, so a
        // renamed id must change in both places.
        if (v.getId() == ResUtils.getResId("wy_finish_btn", "id")) {//完成按钮
            presenter.submitChangePassword();
        } else if (v.getId() == ResUtils.getResId("wy_close_change_pwd_iv", "id")) {//关闭按钮
            finishActivity();
        } else if (v.getId() == ResUtils.getResId("wy_iv_psd_un_look", "id")) {//点击显示或隐藏密码
            // On the first tap the flag is false, so the text is shown plain with the open-eye
            // icon and the flag becomes true; a second tap masks it again with the closed-eye
            // icon.
            if (!newPwdVisible) {
                newPwdToggle.setImageResource(ResUtils.getResId("wy_iv_psd_look", "drawable"));
                newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                newPwdToggle.setImageResource(ResUtils.getResId("wy_iv_psd_unlook", "drawable"));
                newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            newPwdVisible = !newPwdVisible;
        } else if (v.getId() == ResUtils.getResId("wy_iv_old_psd_un_look", "id")) {
            if (!oldPwdVisible) {
                oldPwdToggle.setImageResource(ResUtils.getResId("wy_iv_psd_look", "drawable"));
                oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                oldPwdToggle.setImageResource(ResUtils.getResId("wy_iv_psd_unlook", "drawable"));
                oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            oldPwdVisible = !oldPwdVisible;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResUtils.getResId("wy_fragment_change_pwd", "layout"),
                container, false);
        // Touches on the root go to the fragment itself, which acts as a touch listener through
        // its supertypes.
        root.setOnTouchListener(this);
        initViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root must be focusable and hold focus, or its key listener receives no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Only the release of the back key is consumed (returns true); its press and every other
        // key return false and pass on.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // 拦截返回键的弹起事件
                return KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }
}
