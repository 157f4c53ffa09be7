/*
 * Shows a read-only diagnostics screen built from SdkConfig values, the fusion channel id, the app
 * package name, an optional test-environment label and the formatted request parameters. The text
 * is assembled once in initViews, and the close button pops the back stack.
 */
package com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.JsonUtil;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class WyCheckInfoFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout rootLayout;
    private TextView checkInfoText;
    private TextView closeCheckInfoText;
    /**
     * Stays empty unless the run environment is "test", in which case a blank labelled line
     * appears in the output.
     */
    private String envLabel = "";

    private void initViews(View view) {
        rootLayout = view.findViewById(ResUtils.getResId("wy_root_ll", "id"));
        checkInfoText = view.findViewById(ResUtils.getResId("wy_check_info_tv", "id"));
        closeCheckInfoText = view.findViewById(ResUtils.getResId("wy_close_check_info_tv", "id"));
        closeCheckInfoText.setOnClickListener(this);

        ViewUtils.applyLayoutStyle(rootLayout);
        ViewUtils.applyStyle(closeCheckInfoText);

        if (SdkConfig.runEnv.equals("test")) {
            envLabel = SdkConfig.testEnvInfo;
        }

        // Each value sits on its own paragraph, separated by "\n \n". The second "packageId" line
        // shows the Android package name from the context, not SdkConfig.packageId.
        String configInfo = "server_version：" + SdkConfig.serverVersion + "\n \n" +
                " run_env：" + SdkConfig.runEnv + "\n \n" +
                "timestamp：" + SdkConfig.timestamp + "\n \n" +
                "product_id：" + SdkConfig.productId + "\n \n" +
                "versionId：" + SdkConfig.versionId + "\n \n" +
                "packageId：" + SdkConfig.packageId + "\n \n" +
                "campaignId：" + SdkConfig.campaignId + "\n \n" +
                "otherChannelId：" + FusionUtil.getInstance().getOtherChannelId(ResUtils.getContext()) + "\n \n" +
                "wySdkVersion：" + SdkConfig.sdkVersion + "\n \n" +
                "packageId：" + ResUtils.getContext().getPackageName() + "\n \n" +
                envLabel + "\n \n" +
                JsonUtil.formatJson(RequestParamsBuilder.getInstance().getParams().toString());
        // The text is set only here, during view creation, so later changes to SdkConfig do not
        // show until the fragment is recreated.
        checkInfoText.setText(configInfo);

        ViewUtils.applyLayoutStyle(checkInfoText);
    }

    public static WyCheckInfoFragment newInstance() {
        return new WyCheckInfoFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtils.getResId("wy_close_check_info_tv", "id")) {
            // Closing pops the back stack to leave this screen.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_check_info", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }
}
