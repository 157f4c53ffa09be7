/*
 * Singleton with two channel helpers. checkFusionParameter tells whether the SdkConfig or
 * FusionUtil values for a fusion number are set. checkOrderStateForChannel polls the server for an
 * order's pay status: when the order is paid it calls FusionUtil.fusionPayAction(String, String),
 * and while it is unpaid it retries after one second. The retry count is held in checkTotal across
 * calls.
 */
package com.lorlenix.wygamesdk.fusion;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

/**
 * 常用工具模板
 * 包括查询订单状态、融合配置检测等
 */
public class OtherUtils {
  /**
   * Shared by every checkOrderStateForChannel call; it resets to 0 when an order is paid or the
   * retries run out.
   */
  private int checkTotal = 0;
  private volatile static OtherUtils sInstance;

  public static OtherUtils getInstance() {
    if (sInstance == null) {
      synchronized (OtherUtils.class) {
        if (sInstance == null) {
          sInstance = new OtherUtils();
        }
      }
    }
    return sInstance;
  }


  /**
   * 检测融合参数是否已配置
   *
   * @param paramStr 融合号
   * @return 参数已配置返回true
   */
  public boolean checkFusionParameter(String paramStr) {
    boolean isExist = false;
    // A null paramStr throws NullPointerException here, as any switch on a String does. Values
    // outside "1" to "6", such as "0", fall to default and return false.
    switch (paramStr) {
      case "1":
        // Both id and key must be non-empty and not "0": with channelAppId1 set to "0", the result
        // is false even if the key is set.
        if (!TextUtils.isEmpty(SdkConfig.channelAppId1) && !SdkConfig.channelAppId1.equals("0") && !TextUtils.isEmpty(SdkConfig.channelAppKey1) && !SdkConfig.channelAppKey1.equals("0")) {
          isExist = true;
        }
        break;
      case "2":
        if (!TextUtils.isEmpty(SdkConfig.channelAppId2) && !SdkConfig.channelAppId2.equals("0") && !TextUtils.isEmpty(SdkConfig.channelAppKey2) && !SdkConfig.channelAppKey2.equals("0")) {
          isExist = true;
        }
        break; case "3":
        if (!TextUtils.isEmpty(FusionUtil.getInstance().appId)) {
          isExist = true;
        }
        break; case "4":
        if (!TextUtils.isEmpty(SdkConfig.channelKey4)) {
          isExist = true;
        }
        break; case "5":
        if (!TextUtils.isEmpty(SdkConfig.channelKey5)) {
          isExist = true;
        }
        break; case "6":
        if (!TextUtils.isEmpty(SdkConfig.channelKey6)) {
          isExist = true;
        }
        break;
      default:
        break;
    }
    return isExist;
  }

  /**
   * 渠道支付后查询订单状态，未支付时重新查询
   *
   * @param orderId String
   */
  public void checkOrderStateForChannel(final String orderId) {

    String postData = RequestParamsBuilder.getInstance().buildOrderQuery(orderId);
    RetrofitUtils.getInstance().checkOrderState(postData, new WyObserver<ResponseBody>() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(ResponseBody body) {
        super.onNext(body);
        try {
          ResultCheckOrderBody resultCheckOrderBody = getBody(ResultCheckOrderBody.class);
          if (resultCheckOrderBody != null) {
            LogUtils.debug(resultCheckOrderBody.getStatus());
            // A null status, order or pay_status throws, and the catch below prints it; no retry
            // is scheduled in that case.
            if (resultCheckOrderBody.getStatus().equals("ok")) {

              String payOrderId = resultCheckOrderBody.getOrder().getId();
              String payStatus = resultCheckOrderBody.getOrder().getPay_status();

              if (payStatus.equals("1")) {
                // The server's order id and SdkConfig.payType are passed as the two String
                // arguments.
                FusionUtil.getInstance().fusionPayAction(payOrderId, SdkConfig.payType);
                checkTotal = 0;
              } else if (payStatus.equals("0")) {
                // Trace: the first query and two retries each see "0", raising the count to 1, 2
                // and 3. At 3 no retry is posted and the count resets, so at most three queries
                // run. Statuses other than "0" and "1" end polling and leave the count unchanged.
                checkTotal++;
                if (checkTotal < 3) {
                  //1秒后重新查询，最多查询3次
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      checkOrderStateForChannel(orderId);
                    }
                  }, 1000);
                } else {
                  checkTotal = 0;
                }
              }
            } else {
              LogUtils.debug(resultCheckOrderBody.getErrmsg());
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        Log.e("DDDD", "订单查询错误，请检查");
      }

      @Override
      public void onComplete() {
        super.onComplete();

      }
    });
  }

}
