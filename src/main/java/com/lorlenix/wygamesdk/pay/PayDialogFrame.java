/*
 * Hosts the payment flow in one dialog held in a static field: callers obtain it with get(), then
 * call showPayDialog with the payment details. When the dialog is created, onCreate either shows
 * the status of an existing order or, after checking required fields, builds a PayPresenter that
 * creates an order and calls back showLocalPayFragment or showFailure. Child fragments are swapped
 * into a single container in the dialog's layout. Failure notifies the game's pay callback,
 * restores the float ball and clears the static instance so the next get() builds a fresh dialog.
 */
package com.lorlenix.wygamesdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.pay.local.LocalPayFragment;
import com.lorlenix.wygamesdk.pay.local.LocalPayPresenter;
import com.lorlenix.wygamesdk.pay.local.LocalPayRepository;
import com.lorlenix.wygamesdk.pay.web.CheckPayStatusFragment;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;

/**
 * 支付弹窗
 *
 */
public class PayDialogFrame extends BaseDialogFragment implements PayView {
    /**
     * Volatile so the double-checked locking in get() hands other threads a fully constructed
     * dialog; onRemove sets it back to null.
     */
    public static volatile PayDialogFrame instance;
    //支付参数
    private PaymentInfo paymentInfo;
    //订单id
    private String orderId;

    private void showPayStatusFragment(String orderId) {
        // Shown instead of order creation when showPayDialog was given an order id; the id travels
        // under a key read from a string resource.
        Fragment fragment = new CheckPayStatusFragment();
        Bundle bundle=new Bundle();
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")),orderId);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(ResUtils.getResId("wy_content_fl", "id"), fragment);
        transaction.commit();
    }
    //获取对象
    public static PayDialogFrame get() {
        // Returns the same object on each call until onRemove clears it.
        if (instance == null) {
            //双重校验锁定是如果实例未创建，再次判断，第一次判断是为了不必要的同步，第二次判断是如果实例已经被初始化，那么直接返回该实例
            synchronized (PayDialogFrame.class) {
                if (instance == null) {
                    instance = new PayDialogFrame();
                }
            }
        }
        return instance;
    }

    public void onRemove() {
        // A second call finds instance null and does nothing, as happens when checkRequiredInfo
        // calls showFailure, which has already removed the dialog.
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }
    //检测必填字典
    private void checkRequiredInfo(){
        // Skipped in coin mode; when bill number, amount or uid is empty it reports failure and
        // removes the dialog, which onCreate then sees as instance being null.
        if (TextUtils.isEmpty(paymentInfo.getCpBillNo()) ||
                TextUtils.isEmpty(paymentInfo.getOrderAmount()) ||
                TextUtils.isEmpty(paymentInfo.getUid())) {
            showMsg(ResUtils.getString(ResUtils.getResId("wy_fill_in_completely", "string")));
            showFailure(ResUtils.getString(ResUtils.getResId("wy_fill_in_completely", "string")));
            onRemove();
        }
    }


    /**
     * 显示充值弹窗界面
     *
     */
    public void showPayDialog(Activity activity, PaymentInfo paymentInfo,String orderId,boolean isCoin) {
        // Fields are set on this object but the static instance is shown, so this is meant to be
        // called on the object returned by get().
        this.paymentInfo = paymentInfo;
        this.orderId = orderId;
        // coinPayMode is static and is read later in onCreate to decide whether required fields
        // are checked.
        WyGameHandler.coinPayMode = isCoin;
        // When the amount is null, FusionUtil keeps whatever amount it held before.
        if (paymentInfo != null && paymentInfo.getOrderAmount() != null) {
            //充值的金额
            FusionUtil.orderAmount = paymentInfo.getOrderAmount();
        }
        // Without an activity nothing is shown and instance stays set until onRemove runs.
        if (activity != null) {//如果activity不为空
            instance.show(activity.getFragmentManager(), "pay");
            instance.setCancelable(false);//点击对话框外部区域，对话框不自动消失
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_pay_parameter_error", "string")));
            LogUtils.log("支付参数异常，检测到空值参数");
        }
    }


    @Override
    public void showLocalPayFragment(ResultCreateOrderBody body) {
        // body.getOrder() is non-null here, because PayPresenter only calls this after checking
        // it.
        LocalPayFragment localPayFragment = LocalPayFragment.newInstance();
        Bundle bundle = new Bundle();
        //支付参数
        bundle.putParcelable("paymentInfo",paymentInfo);
        //订单信息
        bundle.putSerializable(ResUtils.getString(ResUtils.getResId("wy_order_info", "string")), body);
        bundle.putString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")), body.getOrder().getId());
        localPayFragment.setArguments(bundle);
        // The presenter is built together with the fragment and is not stored in this class.
        LocalPayRepository localRepository = new LocalPayRepository();
        new LocalPayPresenter(localRepository, localPayFragment);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace swaps out whatever wy_content_fl held, such as a status fragment.
        transaction.replace(ResUtils.getResId("wy_content_fl", "id"), localPayFragment);
        transaction.commit();
    }

    //没实现
    @Override
    public void setPresenter(PayPresenterContract presenter) {

    }

    /**
     * 显示失败信息
     *
     */
    @Override
    public void showFailure(String msg) {
        // The game's callback gets the generic wy_pay_fail text, while msg is what the user sees.
        ICallBack<String> callBack = WyGameHandler.payCallback;
        if (callBack != null) {
            callBack.onFail(ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")));
        }
        //显示浮球
        InitUtil.isShowFloatBall = true;
        WyGameHandler.showFloatBall();
        // Prefers the dialog's own activity and falls back to the globally tracked current one;
        // with neither, msg is shown as a toast instead of a dialog.
        Activity activity = null;
        if (getActivity() != null) {
            activity = getActivity();
        } else {
            if (WyGameHandler.currentActivity != null) {
                activity = WyGameHandler.currentActivity;
            }
        }
        if (activity != null) {
            new CommonDialog(activity, true, ResUtils.getResId("wy_my_dialog", "style"), msg, new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                }
            }).setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm", "string"))).setNegativeButton("").setTitle("").show();
        } else {
            ToastUtils.show(msg);
        }
        // Clears the singleton last, so after each failure get() creates a new dialog.
        onRemove();
    }

    @Override
    public PaymentInfo getPaymentInfo() {
        if (paymentInfo != null) {
            return paymentInfo;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before the view is created, so the frameless transparent theme applies to the
        // dialog.
        setStyle(STYLE_NO_FRAME, ResUtils.getResId("wy_transparent_theme", "style"));
        if (!TextUtils.isEmpty(orderId)) {//如果是一个order的话，显示支付状态
            showPayStatusFragment(orderId);
        } else {
            if (paymentInfo != null) {
                if (!WyGameHandler.coinPayMode) {
                    checkRequiredInfo();
                }
                // checkRequiredInfo may already have removed the dialog; in that case no order is
                // created.
                if (instance == null) return;//必填项缺失时弹窗已关闭，不再创建订单
                OrderDataSource repository = new RemoteOrderSource();
                new PayPresenter(this, repository).start();
            } else {
                // With neither an order id nor payment info, both a toast and the failure path
                // run.
                showMsg(ResUtils.getString(ResUtils.getResId("wy_fill_in_completely", "string")));
                showFailure(ResUtils.getString(ResUtils.getResId("wy_fill_in_completely", "string")));
            }
        }
    }
//布局文件是 wy_activity_pay
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResUtils.getResId("wy_activity_pay", "layout"),
                container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }
}
