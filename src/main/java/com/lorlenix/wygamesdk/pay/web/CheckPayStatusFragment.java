/*
 * Queries the server for one order as soon as the fragment is created, then ends the payment. On
 * success the game's pay callback gets the order id; otherwise it gets a failure message. In both
 * cases the shared payment state in WyGameHandler is reset and the payment dialog is removed. The
 * order id comes from the arguments, under the key held in the wy_order_id string resource.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * 显示支付状态：向服务端查询订单，把结果交给游戏，结束本次支付并关闭支付弹窗
 */
public class CheckPayStatusFragment extends Fragment {
    private String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString(ResUtils.getString(ResUtils.getResId("wy_order_id", "string")));
        }
        // The query starts in onCreate and does not wait for the view to exist.
        checkOrderState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResUtils.getResId("wy_fragment_check_pay_status", "layout"), container, false);
    }

    //查询订单状态，pay_status "1" 已支付
    private void checkOrderState() {
        // If no arguments were set, orderId is still null when the query is built.
        String postData = RequestParamsBuilder.getInstance().buildOrderQuery(orderId);
        RetrofitUtils.getInstance().checkOrderState(postData, new WyObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                // Default message for every failure path not replaced below, including an
                // exception while reading the body.
                String msg = ResUtils.getString(ResUtils.getResId("wy_pay_request_fail", "string"));
                try {
                    ResultCheckOrderBody body = getBody(ResultCheckOrderBody.class);
                    if (body != null && "ok".equals(body.getStatus())) {
                        // Only pay_status "1" counts as paid. With status "ok" and any other
                        // pay_status, the generic pay-failed text is used.
                        if ("1".equals(body.getOrder().getPay_status())) {
                            finishPay(true, orderId);
                            return;
                        }
                        msg = ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string"));
                    } else if (body != null) {
                        // A non-ok reply passes the server's errmsg through; a null body keeps the
                        // request-failed text.
                        msg = body.getErrmsg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishPay(false, msg);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                finishPay(false, ResUtils.getString(ResUtils.getResId("wy_pay_request_fail", "string")));
            }
        });
    }

    private void finishPay(boolean paid, String msg) {
        //不管结果如何都结束本次支付，否则每次回到游戏都会再查一次，也不能发起新的支付
        WyGameHandler.paying = false;
        // Clears the order id that WebPayFragment stored when the payment started.
        WyGameHandler.payExtra = "";
        // With no callback registered, the state is still reset and the dialog still removed.
        if (WyGameHandler.payCallback != null) {
            if (paid) {
                WyGameHandler.payCallback.onSuccess(msg);
            } else {
                WyGameHandler.payCallback.onFail(msg);
            }
        }
        WyGameHandler.removePayDialog();
    }
}
