/*
 * Shows the local pay screen for one order. onCreate reads the order id and the created-order body
 * from the arguments, and onCreateView builds a selectable list of the order's pay methods. The
 * continue button sends the chosen method to the PayPresenter. The presenter answers through
 * showPopup or handlePayResult, which either open the order URL outside the SDK, replace this
 * fragment with WebPayFragment, or report failure. Results reach the game through the shared
 * WyGameHandler.payCallback, and the presenter must be injected with setPresenter before any click
 * reaches requestPay.
 */
package com.lorlenix.wygamesdk.pay.local;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.wygamesdk.bean.result.ResultOrderExtra.ResultOrderExtraPopup;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.pay.web.WebPayFragment;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPayFragment extends BaseFragment implements PayView, View.OnClickListener {

    private ImageView closeIcon;
    private TextView servicePhoneText;
    private PayPresenter presenter;
    private LinearLayout payLayout;
    private ListView payListView;
    private Button continueButton;
    /**
     * Row data for PayMethodAdapter, one map per entry of the order's pay_method list and in the
     * same order, so a list position is also an index into that list.
     */
    private ArrayList<Map<String, Object>> payMethodItems;
    /**
     * Null when the arguments lacked it; then no list is built, and continue reports a pay
     * failure.
     */
    private ResultCreateOrderBody orderBody;

    /**
     * Set only by openPayPage and never reset; from then on cancelPay and any further openPayPage
     * call return at once.
     */
    private boolean isFinished = false;
    private String orderId  = "";
    /**
     * Index of the chosen pay method. It starts at 0 to match the adapter's initial
     * selectedPosition and the check icon placed on row 0, and the adapter's item listener updates
     * it.
     */
    private int selectedIndex = 0;

    /**
     * Looks up the method at selectedIndex and asks the presenter for the order extra with that
     * method's type and URL, passing its popup value as the relation argument. Without an order
     * body, or with a null entry, the SDK's fail message goes to the game callback and the dialog
     * closes.
     */
    private void payByMethod(int selectedIndex) {
        if (this.orderBody != null) {
            ResultCreateOrderPaymentMethod payMethod = this.orderBody.getOrder().getPay_method().get(selectedIndex);
            if (payMethod != null) {
                presenter.requestPay(orderId, payMethod.getType(), payMethod.getOrder_url(), payMethod.getPopup());
            } else {
                onPayFailed(ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")));
            }
        } else {
           onPayFailed(ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")));
        }
    }

    /**
     * Builds one map per pay method. The keys match the view ids that PayMethodAdapter looks up by name.
     */
    private void initViews(View view) {
        payLayout = view.findViewById(ResUtils.getResId("wy_pay_ll", "id"));
        servicePhoneText = view.findViewById(ResUtils.getResId("wy_customer_service_phone_tv", "id"));
        closeIcon = view.findViewById(ResUtils.getResId("wy_close_pay_iv", "id"));
        continueButton =  view.findViewById(ResUtils.getResId("wy_continue_pay_btn", "id"));
        payListView =  view.findViewById(ResUtils.getResId("wy_pay_list_view", "id"));

        closeIcon.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        if (this.orderBody != null && this.orderBody.getOrder().getPay_method() != null) {
            payMethodItems = new ArrayList<>();
            List<ResultCreateOrderPaymentMethod> list = this.orderBody.getOrder().getPay_method();
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("wy_pay_info_type_title", list.get(i).getName());
                // A note like "Save <b>5</b> now" splits around the last bold pair: extend1 "Save
                // ", extend2 "5", extend3 " now". If "</b>" is missing, lastIndexOf gives -1 and
                // substring throws.
                if (!TextUtils.isEmpty(list.get(i).getNote()) && list.get(i).getNote().contains("<b>")){
                    try {
                        String extend1 = list.get(i).getNote().substring(0, list.get(i).getNote().lastIndexOf("<b>"));
                        String extend2 = list.get(i).getNote().substring(list.get(i).getNote().lastIndexOf("<b>") + 3, list.get(i).getNote().lastIndexOf("</b>"));
                        String extend3 = list.get(i).getNote().substring(list.get(i).getNote().lastIndexOf("</b>") + 4);
                        hashMap.put("wy_pay_info_type_extend1", extend1);
                        hashMap.put("wy_pay_info_type_extend2", extend2);
                        hashMap.put("wy_pay_info_type_extend3", extend3);
                    } catch (Exception e) {
                        // malformed note: the extend fields stay unset
                    }
                } else if (!TextUtils.isEmpty(list.get(i).getNote())) {
                    hashMap.put("wy_pay_info_type_extend1", list.get(i).getNote());
                } else {
                    hashMap.put("wy_pay_info_type_extend1", "");
                    hashMap.put("wy_pay_info_type_extend2", "");
                    hashMap.put("wy_pay_info_type_extend3", "");
                }
                hashMap.put("wy_pay_left_icon", list.get(i).getLogo());
                // This icon is only an initial value. PayMethodAdapter.getView redraws the check mark
                // from selectedPosition on every bind.
                hashMap.put("wy_pay_right_icon", ResUtils.getResId(i == 0 ? "wy_iv_coupon_true" : "wy_iv_pay_un_check", "drawable"));
                payMethodItems.add(hashMap);
            }
            PayMethodAdapter payMethodAdapter = new PayMethodAdapter(payMethodItems, ResUtils.getContext(), ResUtils.getResId("wy_pay_list_item", "layout"));
            payListView.setAdapter(payMethodAdapter);
            // Only the index is kept here; the adapter redraws the check marks itself.
            payMethodAdapter.setOnItemSelectListener(new PayMethodAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelect(View view, int position, boolean isChecked) {
                    selectedIndex = position;
                }
            });
        }
        ViewUtils.applyLayoutStyle(payLayout);
        ViewUtils.applyButtonStyle(continueButton);
    }

    /**
     * Called only from onClick for the four SdkConfig-driven pay rows, and it makes the same
     * presenter call as payByMethod.
     */
    private void sendPayRequest(String payType, String orderUrl, String relation) {
        presenter.requestPay(orderId, payType, orderUrl, relation);
    }

    /**
     * markFinished runs before the fragment is replaced, so a second call cannot open a second web
     * pay page.
     */
    private void openPayPage(String orderUrl, boolean showWeb) {
        if (isFinished)
            return;
        markFinished();
        showWebPay(orderUrl, showWeb);
    }

    /**
     * Tells the game the pay was cancelled and closes the dialog. It is skipped once openPayPage
     * has replaced this fragment with the web pay page.
     */
    private void cancelPay() {
        if (isFinished) {
            return;
        }
        if (WyGameHandler.payCallback != null) {
            WyGameHandler.payCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_already_cancel_pay", "string")));
        }
        closePayDialog();
    }

    private void showServicePhone() {
        // findViewById returns null when the layout lacks the id, hence the check.
        if (servicePhoneText != null)
            servicePhoneText.setText(
                    SdkConfig.customerServicePhone
            );
    }

    private void markFinished() {
        this.isFinished = true;
    }

    public static LocalPayFragment newInstance() {
        return new LocalPayFragment();
    }

    @Override
    public void showPopup(ResultOrderExtraPopup data, final String payType, final String orderUrl, final String relation) {
        // Flags arrive as strings: is_alpha "1" turns on transparency and close_button "1" sets
        // noCloseBtn. Landscape stays "0" when no style or landscape value is sent.
        boolean isAlpha = data.getIs_alpha().equals("1");
        boolean noCloseBtn = data.getClose_button().equals("1");
        String screenOrientation = "0";
        if (data.getStyle() != null && data.getStyle().getLandscape() != null)
            screenOrientation = data.getStyle().getLandscape();
        // Width and height stay 0 without a style; otherwise the style's width and height strings
        // are parsed as integers and passed through dpToPx.
        int width = 0;
        int height = 0;
        if (data.getStyle() != null) {
            width = AppInfoUtil.dpToPx(Integer.parseInt(data.getStyle().getWidth()));
            height = AppInfoUtil.dpToPx(Integer.parseInt(data.getStyle().getHeight()));
        }
        String url = ResUtils.resolveUrl(data.getUrl());
        // Tapping the shade closes the popup unless shade_close is exactly "0"; a missing value
        // keeps the default true.
        boolean canClickShade = true;
        if (data.getShade_close() != null) {
            canClickShade = (!data.getShade_close().equals("0"));
        }
        // With an empty URL no popup is shown, and neither handlePayResult nor onPayFailed is
        // called from here.
        if (!TextUtils.isEmpty(url)) {
            FloatingMagnetView.removeFloatBallSidebar();

            WyGameHandler.showPopupDialog(getActivity(), width, height, url, canClickShade, isAlpha, noCloseBtn, screenOrientation, payType, new IResult<String>() {
                @Override
                public void onSuccess(String result) {
                    // A successful popup continues the same pay request as if no popup had been
                    // returned.
                    handlePayResult(payType, orderUrl, relation);
                }

                @Override
                public void onFail(String result) {
                    onPayFailed(result);
                }
            });
        }
    }

    @Override
    public void setPresenter(PayPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * relation "1" records a pending result and the order id, closes the pay dialog, then opens the
     * order URL outside the SDK. Otherwise only h5 types with a non-empty URL go on.
     */
    @Override
    public void handlePayResult(String payType, String orderUrl, String relation) {
        if (!TextUtils.isEmpty(relation) && relation.equals("1")) {
            WyGameHandler.paying = true;
            WyGameHandler.payExtra = orderId;
            closePayDialog();
            ResUtils.openUrl(orderUrl);
        } else if (!payType.contains("h5") || orderUrl.equals("")) {
            ToastUtils.show("支付配置异常");
        } else {
            // For example, a type "h5_weixin" opens WebPayFragment with showWeb false and leaves
            // paying unset, while other h5 types set paying and pass showWeb true.
            if (payType.contains("weixin") || payType.contains("alipay")) {
                openPayPage(orderUrl, false);
            } else {
                WyGameHandler.paying = true;
                openPayPage(orderUrl, true);
            }
        }
    }
    

    /**
     * Replaces this fragment inside wy_content_fl with WebPayFragment, passing the order id, the
     * pay URL and the showWeb flag in its arguments.
     */
    public void showWebPay(String orderUrl, boolean showWeb) {
        Fragment fragment = WebPayFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")), orderId);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_key_pay_url", "string")), orderUrl);
        bundle.putBoolean("is_show_web_pay", showWeb);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment,
                ResUtils.getResId("wy_content_fl", "id"));
    }

    /**
     * The result text is not forwarded; the game always receives the SDK's own fail string.
     */
    public void onPayFailed(String result) {
        if (WyGameHandler.payCallback != null) {
            WyGameHandler.payCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")));
        }
        closePayDialog();
    }

    public void closePayDialog() {
        WyGameHandler.removePayDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showServicePhone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // isFastClick drops taps in quick succession before any branch runs.
        if (ResUtils.isFastClick())
            return;
        String payType;
        String orderUrl;
        String relation;
        // The four pay-row ids take their type, URL and relation from SdkConfig and fall through
        // to sendPayRequest. Close and continue return early, and any other id is ignored.
        if (v.getId() == ResUtils.getResId("wy_second_pay_ll", "id")) {
            payType = SdkConfig.secondPayType;
            orderUrl = SdkConfig.secondPayOrderUrl;
            relation = SdkConfig.secondPayRelation;
        } else if (v.getId() == ResUtils.getResId("wy_first_pay_ll", "id")) {
            payType = SdkConfig.firstPayType;
            orderUrl = SdkConfig.firstPayOrderUrl;
            relation = SdkConfig.firstPayRelation;
        } else if (v.getId() == ResUtils.getResId("wy_platfrom_currency_ll", "id")) {
            payType = SdkConfig.currencyPayType;
            orderUrl = SdkConfig.currencyPayOrderUrl;
            relation = SdkConfig.currencyPayRelation;
        } else if (v.getId() == ResUtils.getResId("wy_other_pay_ll", "id")) {
            payType = SdkConfig.otherPayType;
            orderUrl = SdkConfig.otherPayOrderUrl;
            relation = SdkConfig.otherPayRelation;
        } else if (v.getId() == ResUtils.getResId("wy_close_pay_iv", "id")) {
            cancelPay();
            return;
        } else if (v.getId() == ResUtils.getResId("wy_continue_pay_btn", "id")) {
            payByMethod(this.selectedIndex);
            return;
        } else {
            return;
        }
        sendPayRequest(payType, orderUrl, relation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            PaymentInfo paymentInfo = bundle.getParcelable("paymentInfo");
            // This key is the same string resource that showWebPay uses for the order id, so both
            // sides resolve to the same text.
            orderId = bundle.getString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")));
            this.orderBody = (ResultCreateOrderBody) bundle.getSerializable(ResUtils.getString(ResUtils.getResId("wy_order_info", "string")));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View mainView = inflater.inflate(
                ResUtils.getResId("wy_fragment_local_pay", "layout"),
                container,
                false
        );
        // Passing this needs an OnTouchListener, which must come through BaseFragment, since this
        // class itself declares only OnClickListener.
        mainView.setOnTouchListener(this);
        // initViews reads orderBody, which onCreate has already filled, since the framework calls
        // onCreate before onCreateView.
        initViews(mainView);

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
