/*
 * Singleton adapter between this SDK and a channel SDK, with fusion* entry points for init, login,
 * payment, account switching, role reporting, ads and each activity lifecycle event. A channel
 * login is turned into the SDK's own LoginInfo through WyGame.fusionSdkLogin, and the result goes
 * to WyGameHandler.loginCallback. A payment first goes through WyGame.fusionSdkPayInit, and
 * failures go to WyGameHandler.payCallback. The public fields appId, appKey and channelNum are
 * shared state; OtherUtils reads appId to decide whether fusion number "3" is configured.
 * isSupportFunction and isChannelSdk let callers probe, by reflection and class lookup, what this
 * class or the app provides.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 融合SDK模板
 * 放了常用的融合SDK接口，按需取用，注意channelNum取值正确
 */
public class FusionUtil {

  public String channelNum = "0";
  /**
   * Empty until set; OtherUtils.checkFusionParameter reports fusion "3" as configured only when
   * this is non-empty.
   */
  public String appId = "";
  public String appKey = "";
  /**
   * Sent as the first argument of both WyGame.fusionSdkLogin and WyGame.fusionSdkPayInit, so login
   * and payment carry the same value.
   */
  private String src = "";

  public static String orderAmount = "";

  /**
   * volatile is what makes the double-checked locking in getInstance sound: without it, another
   * thread could see a reference to an instance whose constructor has not finished.
   */
  private volatile static FusionUtil sInstance;

  /**
   * The first null check skips the lock once the instance exists. The second check, under the
   * class lock, stops two threads that both saw null from each creating an instance.
   */
  public static FusionUtil getInstance() {
    if (sInstance == null) {
      synchronized (FusionUtil.class) {
        if (sInstance == null) {
          sInstance = new FusionUtil();
        }
      }
    }
    return sInstance;
  }
  /**
   * Set by fusionLogin(Activity), so it holds the last activity passed there, or null before that
   * call.
   */
  private Activity mainActivity;
  /*********************************** SDK初始化 ****************************************/
  /**
   * 渠道SDK初始化
   */
  public void fusionInit(final Context context, String appId, String appKey, String channelNum, String orientationChannelPropName, String orientationPropName) {
    // 此处SDK初始化
  }


  /************************************** 登录 ********************************************/
  public void fusionLogin() {
  }

  /**
   * 渠道SDK登录
   *
   * @param activity
   */
  public void fusionLogin(Activity activity) {
    mainActivity = activity;


    //此处调用xxx的登录接口


  }
  /**
   * Hands the channel's token and user id to WyGame.fusionSdkLogin and relays the outcome:
   * LoginInfo on success, or the message on failure, goes to WyGameHandler.loginCallback, and both
   * cases are logged.
   */
  private void xxLogin(String token,String userId){
    WyGame.fusionSdkLogin(src,appId,token,userId, new IResult<LoginInfo>() {
      @Override
      public void onSuccess(LoginInfo loginInfo) {
        // The callback is read when the result arrives, not when login starts. It may be null if
        // none was registered, and then the result is only logged.
        ICallBack<LoginInfo> loginCallback = WyGameHandler.loginCallback;
        if (loginCallback != null) {
          loginCallback.onSuccess(loginInfo);
        }
        LogUtils.debug("登录成功");
      }

      @Override
      public void onFail(String message) {
        ICallBack<LoginInfo> loginCallback = WyGameHandler.loginCallback;
        if (loginCallback != null) {
          loginCallback.onFail(message);
        }
        LogUtils.debug(message);
      }
    });
  }

  /******************************** 支付（代金币或者游戏币支付等） ****************************************/
  /**
   * 渠道SDK支付
   */

  public void fusionPayAction(final Activity activity, final PaymentInfo paymentInfo) {
    // Registers the order through WyGame.fusionSdkPayInit; only its success callback converts the
    // amount.
    WyGame.fusionSdkPayInit(src,paymentInfo,new IResult<String>() {
      @Override
      public void onSuccess(String s) {
        // 订单金额换算为分
        int price =(int) (Double.parseDouble(paymentInfo.getOrderAmount())*100);
      }

      @Override
      public void onFail(String message) {
        // A failure reaches the game's pay callback only when one is registered.
        ICallBack<String> callBack = WyGameHandler.payCallback;
        if (callBack != null) {
          callBack.onFail(message);
        }
      }
    });



    // 此处调用xxxx 支付
  }

  /**
   * 渠道SDK支付
   *
   * @param productId 产品ID
   * @param uid       用户ID
   */
  public void fusionPayAction(String productId, String uid) {
    // 此处调用xxxx 支付

  }

  /*************************** 切换账号 *****************************/

  /**
   * 渠道SDK切换账号
   *
   * @param activity
   */
  public void fusionSwitchAccount(Activity activity) {
    // 此处调用xxxx SDK的切换账号
  }

  /***************************** 注销登录 *******************************/
  /**
   * 渠道SDK注销登录
   */
  public void fusionLogout() {
    // 此处调用xxxx SDK的注销登录
  }

  /************************** 上报角色信息(若SDK无此需求，可忽略) **********************************/
  /**
   * 需要根据渠道SDK角色上报的时机来确定
   *
   * @param roleInfo
   */
  public void fusionSendRoleInfo(RoleInfo roleInfo) {
    // 此处调用xxxx SDK的角色进入
  }

  /**********************************退出游戏***********************************/

  public void exitGame(Activity activity) {
    // 此处调用xxxx SDK的退出游戏
  }

  /*********************************显示广告*********************************/

  public void fusionShowAds(Activity activity, String adsID, String adType) {
    // 此处提示该渠道无此功能
    if (WyGame.sShowAdsListener != null) {
      // The message is looked up by the resource name "wy_no_ads" of type string, and only a
      // registered listener is told.
      WyGame.sShowAdsListener.onFail(ResUtils.getString(ResUtils.getResId("wy_no_ads", "string")));
    }
  }


  /********************************* 渠道SDK生命周期回调 ***********************************/
  public void fusionOnResume(Activity activity) {
    // 此处调用渠道SDK生命周期的onresume方法 有些渠道SDK需要
  }

  public void fusionOnPause(Activity activity) {
    // 此处调用渠道SDK生命周期的onPause方法 有些渠道SDK需要
  }

  public void fusionOnStop(Activity activity) {
    // 此处调用渠道SDK生命周期的onStop方法 有些渠道SDK需要
  }

  public void fusionOnDestroy(Activity activity) {
    // 此处调用渠道SDK生命周期的onDestroy方法 有些渠道SDK需要
  }

  public void fusionOnRestart(Activity activity) {
    // 此处调用渠道SDK生命周期的onRestart方法 有些渠道SDK需要
  }

  public void fusionOnCreate(Activity activity) {
    // 此处调用渠道SDK生命周期的onCreate方法 有些渠道SDK需要
  }

  public void fusionOnStart(Activity activity) {
    // 此处调用渠道SDK生命周期的onStart方法 有些渠道SDK需要
  }

  public void fusionOnNewIntent(Activity activity, Intent intent) {
    // 此处调用渠道SDK生命周期的onNewIntent方法 有些渠道SDK需要
  }

  public void fusionOnConfigurationChanged(Activity activity, Configuration newConfig) {
    // 此处调用渠道SDK生命周期的fusionOnConfigurationChanged方法
  }



  public void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // 此处调用渠道SDK生命周期的fusionOnActivityResult方法
  }

  public void fusionOnWindowFocusChanged(Activity activity, boolean hasFocus) {
    /**
     * 当前渠道SDK无此方法
     */
  }

  public void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    /**
     * 当前渠道SDK无此方法
     */
  }


  /**
   * Returns true when the class com.org.MainActivity can be loaded by name, and false on
   * ClassNotFoundException; methodNameApplication does not affect the result.
   */
  public boolean isChannelSdk(String methodNameApplication){
    try{
      Class<?> mainActivity = Class.forName("com.org.MainActivity");
      return true;
    }catch (ClassNotFoundException e){
      return false;
    }
  }

  /**
   * Looks up a public method of this class, inherited ones included, by name: first one taking a
   * single Map, then one taking no arguments. For example, "fusionLogout" and "fusionLogin" match
   * the no-argument form, while "fusionPayAction" returns false because both of its overloads take
   * other parameters.
   */
  public boolean isSupportFunction(String methodName){
    try {
      // 通过方法名获取Method对象
      Method method = getClass().getMethod(methodName, Map.class);
      return true;
    } catch (NoSuchMethodException e) {
    }

    try {
      // 通过方法名获取Method对象
      Method method = getClass().getMethod(methodName);
      return true;
    } catch (NoSuchMethodException ee) {
    }

    return false;
  }

  /**
   * 获取其他渠道id
   */
  public String getOtherChannelId(Context context) {
    String otherChannelId = "";
    if (!TextUtils.isEmpty(otherChannelId)) {
      return otherChannelId;
    } else {
      return "";
    }
  }


  public void fusionRegister(String loginType, String userId) {

  }

  public void setOaid(String oaid) {}


}
