/*
 * Collects a real name and an ID card number, checks them locally, and submits them to the server
 * through RetrofitUtils. The fragment arguments supply the account and a coerce flag, and the flag
 * must be read before the views are set up because it decides whether the close button is shown.
 * Results go to WyGame.sIResultRealName when it is set, and are also shown as toasts. After a
 * successful submit, or when the user closes the form, proceedAfterRealName either opens the user
 * agreement screen (if its SharedPreferences flag is still false) or passes the login result to
 * WyGameHandler.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import okhttp3.ResponseBody;

/**
 * Fragment for the real-name step of login; it is the click listener for its own finish and close
 * buttons.
 */
public class RealNameFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout realNameLayout;
    private ImageView closeButton;
    private EditText idCardEditText;
    private EditText realNameEditText;
    private Button finishButton;
    private AccountInfo accountInfo;

    private boolean coerce = false;//是否强制实名


    private void initViews(View view) {
        realNameLayout = view.findViewById(ResUtils.getResId("wy_real_name_ll", "id"));
        realNameEditText = view.findViewById(ResUtils.getResId("wy_real_name_et", "id"));
        idCardEditText = view.findViewById(ResUtils.getResId("wy_real_id_card_et", "id"));
        finishButton = view.findViewById(ResUtils.getResId("wy_finish_btn", "id"));
        closeButton = view.findViewById(ResUtils.getResId("wy_close_real_name_btn", "id"));
        // Relies on coerce having been read from the arguments before this method runs;
        // onCreateView keeps that order.
        if (coerce) {
            closeButton.setVisibility(View.GONE);
        }
        // Input setup for the ID field is handed to MarqueTextView.
        MarqueTextView.setupIdCardInput(idCardEditText);

        finishButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        ViewUtils.applyLayoutStyle(realNameLayout);
        ViewUtils.applyStyle(finishButton);
    }

    private void submitRealName(AccountInfo accountInfo) {

        String idCard = getIdCard();
        String realName = getRealName();

        // A blank field, or an ID that ResUtils.isIdCardNumber rejects, shows the same ID-card
        // message and sends nothing. The name has no check beyond being non-empty after trimming.
        if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(realName) || !ResUtils.isIdCardNumber(idCard)) {
            showMsg(ResUtils.getString(ResUtils.getResId("wy_please_enter_the_correct_id_card_number", "string")));
            return;
        }

        commitRealName(idCard, realName, accountInfo);
    }

    private void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 提交实名信息
     */
    public void commitRealName(final String idCard, final String realName, final AccountInfo accountInfo) {
        // Request parameters are built from both values and the account. The observer reports the
        // outcome through either onError or onNext.
        RetrofitUtils.getInstance().realName(RequestParamsBuilder.getInstance().buildRealNameParams(idCard, realName, accountInfo), new WyObserver<ResponseBody>("") {
            // The Disposable is not stored, so nothing here cancels the request if the fragment
            // goes away.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On a transport failure, the registered listener (if any) gets the network-error
                // string. A fixed message is then logged under the tag DDDD and shown as a toast.
                if (WyGame.sIResultRealName != null) {
                    WyGame.sIResultRealName.onFail(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                }
                Log.e("DDDD", "\u5b9e\u540d\u8ba4\u8bc1\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5");
                ToastUtils.show("\u5b9e\u540d\u8ba4\u8bc1\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5");
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // getBody from WyObserver parses the response into ResultRealNameBody. A null
                    // result is handled below as a network error.
                    ResultRealNameBody resultRealNameBody = getBody(ResultRealNameBody.class);
                    if (resultRealNameBody != null) {
                        // Only the exact status "ok" counts as success. A null status throws here
                        // and ends in the catch, which reports the network-error string to the
                        // listener without a toast.
                        if (resultRealNameBody.getStatus().equals("ok")) {
                            // The callback receives the trimmed name and ID captured when the
                            // request was sent, not whatever the fields hold now.
                            RealNameInfo realNameInfo = new RealNameInfo(realName, idCard);
                            if (WyGame.sIResultRealName != null) {
                                WyGame.sIResultRealName.onSuccess(realNameInfo);
                            }
                            showMsg(ResUtils.getString(ResUtils.getResId("wy_real_name_success", "string")));
                            // Uses the field accountInfo rather than the method parameter; when
                            // called from onClick, both are the same object.
                            proceedAfterRealName(true, RealNameFragment.this.accountInfo, "");
                            // Turns off the activity transition animation after
                            // proceedAfterRealName has started any fragment replacement.
                            getActivity().overridePendingTransition(0, 0);
                        } else {
                            if (WyGame.sIResultRealName != null) {
                                WyGame.sIResultRealName.onFail(resultRealNameBody.getErrmsg());
                            }
                            // On a server rejection, the server's errmsg goes to the listener, to
                            // the log and to a toast.
                            LogUtils.log(resultRealNameBody.getErrmsg());
                            showMsg(resultRealNameBody.getErrmsg());
                        }
                    } else {

                        if (WyGame.sIResultRealName != null) {
                            WyGame.sIResultRealName.onFail(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                        }
                        showMsg(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));

                    }
                } catch (Exception e) {
                    if (WyGame.sIResultRealName != null) {
                        WyGame.sIResultRealName.onFail(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 跳转到登录弹窗或者弹个人信息协议
     */
    public void proceedAfterRealName(boolean success, AccountInfo account, String msg) {
        // 如果用户隐私协议没有打开过，则需要展示后再进行登录流程
        boolean isShow = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        // When the flag is false, the agreement screen is shown and success and msg are dropped.
        // WyGameHandler.onLoginResult is reached only when the flag is already true.
        if (!isShow) {
            showUserAgreement(account);
        } else {
            WyGameHandler.onLoginResult(success, account, msg);
        }
    }




    /**
     * 展示个人信息
     */
    public void showUserAgreement(AccountInfo accountInfo) {
        boolean isShow = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        // Checks the flag again so the method behaves the same when called directly. When the flag
        // is true, nothing happens.
        if (!isShow) {
            Fragment userAgreementFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            // The account is stored under the same string-resource key that the other login
            // screens use to read it back.
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")), accountInfo);
            bundle.putBoolean("isUserPrivacy", true);//是否显示用户隐私协议
            userAgreementFragment.setArguments(bundle);
            // Replaces whatever fragment is in wy_content_fl, so this real-name screen is swapped
            // out.
            FragmentUtils.replaceFragment(getFragmentManager(), userAgreementFragment, ResUtils.getResId("wy_content_fl", "id"));
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Closing the form is reported as success, with the current account and an empty message,
        // through the same path as a successful submit.
        if (v.getId() == ResUtils.getResId("wy_close_real_name_btn", "id")) {
            proceedAfterRealName(true, accountInfo, "");
        } else if (v.getId() == ResUtils.getResId("wy_finish_btn", "id")) {
            // Passes the field accountInfo, which is null if no arguments were given.
            submitRealName(accountInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_real_name", "layout"), container, false);
        view.setOnTouchListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both keys must match what SwitchLoggedinAccountFragment.openRealName writes. Without
            // arguments, accountInfo stays null and coerce stays false.
            accountInfo = bundle.getParcelable(ResUtils.getString(ResUtils.getResId("wy_key_account_info", "string")));
            coerce = bundle.getBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")));
        }
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is taken so the root view's key listener receives the back key. The back release
        // is consumed; the press returns false and is passed on.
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
     * 获取身份证
     */
    public String getIdCard() {
        // The value is trimmed, so input made only of spaces counts as empty in submitRealName.
        return idCardEditText.getText().toString().trim();
    }

    /**
     * 获取姓名
     */
    public String getRealName() {
        return realNameEditText.getText().toString().trim();
    }

}
