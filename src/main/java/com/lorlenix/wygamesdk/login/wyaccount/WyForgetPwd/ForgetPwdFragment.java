/*
 * Shows the support contact screen reached from the forgotten-password flow. Each contact entry is
 * hidden when its SdkConfig value is empty. Clicking an entry opens a chat URI, the dialer or the
 * customer-service link. The icon doubles as a hidden trigger: three taps within tapIntervalMs
 * swap in WyCheckInfoFragment. The views are bound in onCreateView and filled in
 * onActivityCreated.
 */
package com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout rootLayout;
    private LinearLayout customerQLayout;
    private LinearLayout customerPhoneLayout;
    private TextView customerServiceText;
    private TextView customerQText;
    private TextView customerPhoneText;
    private ImageView customerIcon;
    private Button contactButton;
    private ImageView customerServiceIcon;
    private ImageView customerQIcon;
    private ImageView customerPhoneIcon;
    /**
     * maxTapCount sets both the number of taps needed and the size of tapTimes, which keeps the
     * uptime of the most recent taps, oldest first.
     */
    private int maxTapCount = 3;
    private long[] tapTimes = new long[maxTapCount];
    /**
     * All the counted taps must fall within this window, in milliseconds of SystemClock uptime.
     */
    private long tapIntervalMs = 2000;

    private void initViews(View view) {
        rootLayout = view.findViewById(ResUtils.getResId("wy_root_ll", "id"));
        customerQLayout = view.findViewById(ResUtils.getResId("wy_please_call_customer_q_ll", "id"));
        customerPhoneLayout = view.findViewById(ResUtils.getResId("wy_please_call_customer_phone_ll", "id"));
        customerServiceText = view.findViewById(ResUtils.getResId("wy_please_call_customer_service_tv", "id"));
        customerQText = view.findViewById(ResUtils.getResId("wy_please_call_customer_q_tv", "id"));
        customerPhoneText = view.findViewById(ResUtils.getResId("wy_please_call_customer_phone_tv", "id"));
        customerIcon = view.findViewById(ResUtils.getResId("wy_customer_icon_iv", "id"));
        contactButton = view.findViewById(ResUtils.getResId("wy_contact_customer", "id"));
        customerServiceIcon = view.findViewById(ResUtils.getResId("wy_please_call_customer_service_iv", "id"));
        customerQIcon = view.findViewById(ResUtils.getResId("wy_please_call_customer_q_iv", "id"));
        customerPhoneIcon = view.findViewById(ResUtils.getResId("wy_please_call_customer_phone_iv", "id"));

        // The fragment handles all clicks itself and dispatches on view id in onClick.
        contactButton.setOnClickListener(this);
        customerQText.setOnClickListener(this);
        customerPhoneText.setOnClickListener(this);
        customerIcon.setOnClickListener(this);

        ViewUtils.applyLayoutStyle(rootLayout);
        ViewUtils.applyStyle(contactButton);
        ViewUtils.applyStyle(customerIcon);
        ViewUtils.applyStyle(customerServiceIcon);
        ViewUtils.applyStyle(customerQIcon);
        ViewUtils.applyStyle(customerPhoneIcon);
        ViewUtils.applyLayoutStyle(customerServiceText);
        ViewUtils.applyLayoutStyle(customerQText);
        ViewUtils.applyLayoutStyle(customerPhoneText);
    }

    public static ForgetPwdFragment newInstance() {
        return new ForgetPwdFragment();
    }

    /**
     * 展示当前环境信息
     */
    private void showCheckInfo() {
        WyCheckInfoFragment wyCheckInfoFragment = WyCheckInfoFragment.newInstance();
        // Swaps the diagnostics screen into the wy_content_fl container through the fragment
        // manager.
        FragmentUtils.replaceFragment(getFragmentManager(), wyCheckInfoFragment, ResUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the fields bound in initViews are already set. The
        // button is hidden when no link is configured.
        if (TextUtils.isEmpty(SdkConfig.customerServiceLink)) {
            contactButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(SdkConfig.customerQq)) {
            String descriptionQ = ResUtils.getString(ResUtils.getResId("wy_contact_customer_q", "string"));
            // The entry text is the localized label followed directly by the configured value.
            customerQText.setText(descriptionQ + SdkConfig.customerQq);
        } else {
            customerQLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(SdkConfig.customerPhone)) {
            String descriptionPhone = ResUtils.getString(ResUtils.getResId("wy_contact_customer_service", "string"));
            customerPhoneText.setText(descriptionPhone + SdkConfig.customerPhone);
        } else {
            customerPhoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtils.getResId("wy_back_login_btn", "id")) {
            getFragmentManager().popBackStack();
        } else if (view.getId() == ResUtils.getResId("wy_please_call_customer_q_tv", "id")) {
            // The configured number is placed into a chat URI. If no installed app handles it,
            // startActivity throws ActivityNotFoundException and the toast asks the user to check
            // the client.
            String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + SdkConfig.customerQq + "&version=1";
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
            } catch (ActivityNotFoundException e) {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
            }
        } else if (view.getId() == ResUtils.getResId("wy_please_call_customer_phone_tv", "id")) {
            // ACTION_DIAL only opens the dialer with the number filled in. It does not place the
            // call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SdkConfig.customerPhone));
            // Like the QQ branch, a device with no dialer gets the toast instead of a crash.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_client_install", "string")));
            }
        } else if (view.getId() == ResUtils.getResId("wy_customer_icon_iv", "id")) {
            // 连续点击三次后展示环境信息
            System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
            // After the shift above, the newest tap goes in the last slot and the oldest of the
            // three sits at index 0.
            tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
            // Worked example: taps at uptime 1000, 1800 and 2600 leave [1000, 1800, 2600]. Since
            // 1000 >= 2600 - 2000, the info screen opens. The array is then reset to zeros, so a
            // fourth tap does not trigger it again.
            if (tapTimes[0] >= (SystemClock.uptimeMillis() - tapIntervalMs)) {
                showCheckInfo();
                tapTimes = new long[maxTapCount];
            }
        } else if (view.getId() == ResUtils.getResId("wy_contact_customer", "id")) {
            // The link is checked again on click, even though the button is hidden when the link
            // is empty.
            if (!TextUtils.isEmpty(SdkConfig.customerServiceLink)) {
                ResUtils.openUrl(SdkConfig.customerServiceLink);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name at runtime rather than through a generated R
        // field.
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_forget_pwd", "layout"), container, false);
        // The root view takes this fragment as its touch listener, which BaseFragment must provide
        // for this to compile.
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
