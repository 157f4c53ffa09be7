/*
 * Holds process-wide SDK state as public static fields: values delivered by the init request, the
 * endpoint URLs and the current login session. InitUtil.setConfig looks fields up by exact name
 * through reflection, so each server api or config key must equal a field name, and only boolean
 * and String fields are written. Every field is mutable and unsynchronized, so readers see
 * whatever value was stored last. Until init succeeds, the defaults here are in effect: empty
 * strings and false, plus the list and the version string.
 */
package com.lorlenix.wygamesdk.config;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 全局配置: 初始化接口返回的参数、开关、接口地址, 以及当前登录会话。
 * Global config: values from the init answer (switches, texts, endpoint URLs) and the login session.
 */
public class SdkConfig {

    // 会话 (session)
    public static String uid = "";
    /**
     * For String fields such as this one, setConfig stores a null server value as an empty string,
     * so readers can test for emptiness without a null check.
     */
    public static String token = "";
    public static String account = "";
    public static String loginData = "";
    /**
     * If an init config entry names this or any other boolean field, only the strings "1" or
     * "true" make it true. Any other value, including "0", "yes" or null, stores false.
     */
    public static boolean autoLogin = false;
    public static boolean mqttEnabled = false;
    public static boolean pendingFirstLogin = false;
    /**
     * FirstLoginPresenterImpl.accountLogin clears this list and then adds each saved account name,
     * most recent first. It is neither boolean nor String, so setConfig leaves it untouched even
     * if a config key names it.
     */
    public static List<String> savedAccounts = new ArrayList<>();

    // 应用参数 (app keys)
    public static String appId = "";
    /**
     * Keep these fields public and non-final. setConfig uses Class.getField, which finds only
     * public fields, and writing a final field would throw; that error is logged as an unknown
     * config and the value is dropped.
     */
    public static String appSecret = "";
    /**
     * After init, a non-empty value is also saved in SpUtils under the key wxAppId. An empty value
     * does not clear the stored copy.
     */
    public static String wxAppId = "";
    public static String sdkKey = "";
    /**
     * This is the only String here with a non-empty default. An init config key of the same name
     * would replace it, and a null value would turn it into an empty string.
     */
    public static String sdkVersion = "1.0";
    public static String environment = "";
    public static String runEnv = "";
    public static String campaignId = "";
    public static String packageId = "";
    public static String productId = "";
    public static String versionId = "";
    public static String serverVersion = "";
    public static String timestamp = "";
    public static String devicesId = "";
    public static String testEnvInfo = "";
    public static String testRoleInfo = "";
    public static String baseUrlTestReport = "";

    // 初始化开关 (init switches)
    public static boolean initSuccessFlag = false;
    /**
     * InitUtil.saveConfig recomputes this at its end from whether webGameUrl is non-empty, so any
     * value sent under this name in config is overwritten. When it is true, finishInit opens
     * WebGameActivity instead of reporting success directly.
     */
    public static boolean isWebGameMode = false;
    public static String webGameUrl = "";
    public static String h5GameUrl = "";
    public static String fallbackUrl = "";
    public static boolean floatBallHidden = false;
    /**
     * After init, a non-empty value is copied into SpUtils under sFloatH5Url, and floatH5Width is
     * copied under sFloatH5Width. An empty value leaves the earlier saved entry in place.
     */
    public static String floatH5Url = "";
    public static String floatH5Width = "";
    public static String realNameForce = "";
    public static String showGameIcon = "";
    public static boolean registerDisabled = false;
    public static String payType = "";

    // 一键登录 (one-click login)
    public static String oneClick = "";
    public static String oneClickKey = "";
    public static boolean oneClickPreInit = false;
    public static String authSdkInfo = "";
    public static String privacyUrl = "";

    // 登录界面 (first login screen)
    public static String defaultLogoUrl = "";
    public static String logoImageUrl = "";
    public static boolean showRegisterLogin = false;
    public static String registerIconUrl = "";
    public static String registerText = "";
    public static String registerTextColor = "";
    public static boolean visitorLoginEnabled = false;
    public static String visitorIconUrl = "";
    public static String visitorText = "";
    public static String visitorTextColor = "";
    public static boolean mobileLoginEnabled = false;
    public static String mobileIconUrl = "";
    public static String mobileText = "";
    public static String mobileTextColor = "";
    public static boolean wxLoginEnabled = false;
    public static String wxIconUrl = "";
    public static String wxText = "";
    public static String wxTextColor = "";
    public static boolean fastLoginEnabled = false;
    public static String fastIconUrl = "";
    public static String fastText = "";
    public static String fastTextColor = "";

    // 客服与协议 (customer service, agreements)
    public static String customerPhone = "";
    public static String customerQq = "";
    public static String customerServiceLink = "";
    public static String customerServicePhone = "";
    public static String userAgreementUrl = "";
    public static String userPrivacyUrl = "";

    // 支付方式 (pay methods)
    public static String method0Logo = "";
    /**
     * There are four numbered pay method slots, 0 to 3, each with the same five string fields. A
     * slot the init config never mentions keeps empty strings.
     */
    public static String method0Name = "";
    public static String method0OrderUrl = "";
    public static String method0Popup = "";
    public static String method0Type = "";
    public static String method1Logo = "";
    public static String method1Name = "";
    public static String method1OrderUrl = "";
    public static String method1Popup = "";
    public static String method1Type = "";
    public static String method2Logo = "";
    public static String method2Name = "";
    public static String method2OrderUrl = "";
    public static String method2Popup = "";
    public static String method2Type = "";
    public static String method3Logo = "";
    public static String method3Name = "";
    public static String method3OrderUrl = "";
    public static String method3Popup = "";
    public static String method3Type = "";
    public static String firstPayType = "";
    public static String firstPayOrderUrl = "";
    public static String firstPayRelation = "";
    public static String secondPayType = "";
    public static String secondPayOrderUrl = "";
    public static String secondPayRelation = "";
    public static String currencyPayType = "";
    public static String currencyPayOrderUrl = "";
    public static String currencyPayRelation = "";
    public static String otherPayType = "";
    public static String otherPayOrderUrl = "";
    public static String otherPayRelation = "";

    // 融合渠道 (fusion channels)
    public static String channel0Id = "";
    /**
     * The numbered channelN fields skip 1, and each channel has a different set of fields. A
     * config key must match one of these exact names, or setConfig logs it as unknown and drops
     * it.
     */
    public static String channel0Key = "";
    public static String channel0Extra = "";
    public static String channel2Id = "";
    public static String channel2Key = "";
    public static String channel3Id = "";
    public static String channel3Key = "";
    public static String channel3Extra = "";
    public static String channel4Id = "";
    public static String channel4Key = "";
    public static String channel4Extra = "";
    public static String channel4Extra1 = "";
    public static String channel4Extra2 = "";
    public static String channelAppId1 = "";
    public static String channelAppKey1 = "";
    public static String channelAppId2 = "";
    public static String channelAppKey2 = "";
    public static String channelKey4 = "";
    public static String channelKey5 = "";
    public static String channelKey6 = "";

    // 广告渠道参数 (ad channel parameters)
    public static String gdtUid = "";
    public static String gdtAppkey = "";
    public static String ttAppId = "";
    public static String ttChannelId = "";
    public static String bdAppId = "";
    public static String bdAppKey = "";
    public static String ucAppId = "";
    public static String ucAppName = "";
    public static String ucChannelId = "";
    public static String parameterOne = "";
    public static String parameterTwo = "";
    public static String parameterThree = "";
    public static String parameterFour = "";
    public static String parameterFive = "";

    // 接口地址, 由初始化结果填写 (endpoint URLs, filled from the init answer)
    public static String LOGIN = "";
    /**
     * InitUtil.saveConfig fills these from the api map and also saves the ones listed in its
     * URL_KEYS table to SpUtils. An endpoint the answer omits keeps its previous value, which is
     * empty on a fresh process. A constant added here without a URL_KEYS entry is set in memory
     * but never saved locally.
     */
    public static String GUEST_LOGIN = "";
    public static String MOBILE_LOGIN = "";
    public static String WX_LOGIN = "";
    public static String ONE_CLICK_LOGIN = "";
    public static String TOKEN_LOGIN = "";
    public static String REGISTER = "";
    public static String REDIRECT_INIT = "";
    public static String RESET_PWD = "";
    public static String CHANGE_PWD = "";
    public static String VERIFICATION_CODE = "";
    public static String BIND_PHONE = "";
    public static String REAL_NAME = "";
    public static String CREATE_ORDER = "";
    public static String CHECK_ORDER = "";
    public static String ORDER_EXTRA = "";
    public static String COIN_ORDER = "";
    public static String COIN_ORDER_CHECK = "";
    public static String COIN_ORDER_EXTRA = "";
    public static String SEND_ROLE_INFO = "";
    public static String SUBSCRIBE = "";
    public static String TEST_REPORT = "";
    public static String WX_BIND = "";
    public static String OPEN_CLOSE_APP = "";
    public static String BOOST_SEND = "";
    public static String AD_VIEW = "";
}
