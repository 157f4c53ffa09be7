/*
 * Shows either the user agreement or the privacy policy, depending on the isUserPrivacy argument.
 * When SdkConfig holds a URL for the chosen text, a worker thread fetches it and posts it to
 * messageHandler. The handler sets the text on the content view, or falls back to the bundled
 * default if the result is empty. Without a URL, the default is shown at once. The back button
 * either records that the privacy text was shown and reports a successful login with the account
 * from the arguments, or simply returns to the previous screen.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 用户协议
 */
public class UserAgreementFragment extends BaseFragment implements View.OnClickListener {

    private Button backButton;
    private LinearLayout rootLayout;
    private TextView contentView, agreementTitleView, titleView;
    /**
     * Stays false when no arguments are given, so a fragment from newInstance shows the user
     * agreement.
     */
    private boolean isUserPrivacy = false;
    /**
     * Read from the arguments under a key taken from a string resource. It is null when there are
     * no arguments and is used only in privacy mode.
     */
    private AccountInfo accountInfo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResUtils.getResId("wy_fragment_user_agreement", "layout"), container, false);
        rootView.setOnTouchListener(this);
        // Arguments must be read before initViews, because initViews picks the title, URL and
        // fallback text from isUserPrivacy.
        if (null != getArguments()) {
            isUserPrivacy = getArguments().getBoolean("isUserPrivacy", false);
            accountInfo = getArguments().getParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")));
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getResId("wy_back_login_btn", "id")) {
            if (isUserPrivacy) {
                // In privacy mode the back button also finishes the flow: the shown flag is saved
                // first, then a successful login is reported with the account from the arguments,
                // which may be null.
                SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", true);
                WyGameHandler.onLoginResult(true, accountInfo, "");
            } else {
                goBack();
            }

        }
    }

    /**
     * 初始化控件
     *
     * @param rootView
     */
    private void initViews(View rootView) {
        rootLayout = rootView.findViewById(ResUtils.getResId("wy_root_ll", "id"));
        agreementTitleView = rootView.findViewById(ResUtils.getResId("wy_user_agreement_title_tv", "id"));
        titleView = rootView.findViewById(ResUtils.getResId("wy_title_tv", "id"));
        contentView = rootView.findViewById(ResUtils.getResId("wy_user_agreement_tv", "id"));
        backButton = rootView.findViewById(ResUtils.getResId("wy_back_login_btn", "id"));
        backButton.setOnClickListener(this);

        if (isUserPrivacy) {
            agreementTitleView.setText(ResUtils.getString(ResUtils.getResId("wk_user_privacy", "string")));
            // A null or empty URL means no fetch, and the bundled default text is shown directly.
            if (TextUtils.isEmpty(SdkConfig.userPrivacyUrl)) {
                //直接采用默认的
                contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
                contentView.setText(MarqueTextView.readDefaultText("wy_user_privacy"));
            } else {
                // The fetch runs on a new thread and never touches views; only the handler sets
                // contentView, with what = 1 marking privacy text.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String content = MarqueTextView.fetchText(SdkConfig.userPrivacyUrl);
                        Message msg = new Message();
                        msg.obj = content;
                        msg.what = 1;
                        messageHandler.sendMessage(msg);
                    }
                });
                thread.start();
            }
        } else {
            agreementTitleView.setText(ResUtils.getString(ResUtils.getResId("wy_user_agreement", "string")));
            if (TextUtils.isEmpty(SdkConfig.userAgreementUrl)) {
                //直接采用默认的
                contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
                contentView.setText(MarqueTextView.readDefaultText("wy_user_agreement"));
            } else {
                // The agreement text is fetched the same way and posted with what = 0.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String content = MarqueTextView.fetchText(SdkConfig.userAgreementUrl);
                        Message msg = new Message();
                        msg.obj = content;
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    }
                });
                thread.start();
            }
        }

        titleView.setText(AppInfoUtil.getAppName());
        ViewUtils.applyLayoutStyle(rootLayout);
        ViewUtils.applyButtonStyle(backButton);
    }

    /**
     * Creates the fragment without arguments, so unless arguments are set afterwards it opens in
     * agreement mode with a null account.
     */
    public static UserAgreementFragment newInstance() {
        return new UserAgreementFragment();
    }

    /**
     * Field initializers run at construction, so this handler exists before onCreateView starts
     * any fetch thread. Built without a Looper argument, it delivers messages on the thread that
     * created the fragment.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String content = (String) msg.obj;
                    // TextUtils.isEmpty treats null like an empty string, so a null result also
                    // falls back to the bundled default text.
                    if (!TextUtils.isEmpty(content)) {
                        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentView.setText(content);
                    } else {
                        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentView.setText(MarqueTextView.readDefaultText("wy_user_agreement"));
                    }
                    break;
                case 1:
                    String privacyContent = (String) msg.obj;
                    if (!TextUtils.isEmpty(privacyContent)) {
                        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentView.setText(privacyContent);
                    } else {
                        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentView.setText(MarqueTextView.readDefaultText("wy_user_privacy"));
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
