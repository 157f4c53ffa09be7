/*
 * Sets up the SDK once per application object: it initialises resource lookup, logs the SDK
 * version, picks a channel-specific FusionUtil initialisation from the configured channel number,
 * and on API levels above 21 starts fetching the OAID. appInit and onCreate run the same sequence
 * and share the isInit flag, so whichever runs first on an object does the work and the other
 * returns at once. The OAID, its support state and its error code live in static fields. The fetch
 * listener and the setters fill them, and the static getters read them. When the UI is hidden, the
 * floating ball is hidden too.
 */
package com.lorlenix.wygamesdk.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import androidx.multidex.MultiDexApplication;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.OaidFetcher;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.oaid.OaidHelper;

public class WyApplication extends MultiDexApplication {

    /**
     * Read and written under double-checked locking in getInstance; volatile makes a fully built
     * instance visible to other threads.
     */
    private static volatile WyApplication sInstance;
    private boolean isInit = false;
    private OaidFetcher.IdsListener appIdsUpdater;

    /**
     * Stays empty until the OaidFetcher listener built in the constructor reports an id.
     */
    private static String oaid = "";
    private static boolean mIsSupportOaid = true;
    /**
     * Only the two-argument setIsSupportOaid sets this; it is 0 until then, so getErrorCode
     * returns "0".
     */
    private static int errorCode;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    public static String getErrorCode() {
        return String.valueOf(errorCode);
    }

    /**
     * When none is stored, the first call creates an instance through the constructor; the second
     * null check inside the lock stops two racing threads from each creating one.
     */
    public static WyApplication getInstance() {
        if (sInstance == null) {
            synchronized (WyApplication.class) {
                if (sInstance == null) {
                    sInstance = new WyApplication();
                }
            }
        }
        return sInstance;
    }

    public static String getOaid() {
        return oaid;
    }

    public static boolean isSupportOaid() {
        return mIsSupportOaid;
    }

    public static void setIsSupportOaid(boolean mIsSupportOaid) {
        WyApplication.mIsSupportOaid = mIsSupportOaid;

    }

    public static void setIsSupportOaid(boolean mIsSupportOaid, int errorCode) {
        WyApplication.mIsSupportOaid = mIsSupportOaid;
        WyApplication.errorCode = errorCode;
    }


    public void appInit(Application application) {
        // A null argument also fails instanceof, so it shows the toast and returns without setting
        // isInit.
        if (!(application instanceof Application)) {
            ToastUtils.show("application参数错误");
            return;
        }
        // The flag is set before any work, so a second call, or a later onCreate on this object,
        // skips everything even if a step below throws.
        if (!isInit) {
            isInit = true;
            ResUtils.init(application);
            LogUtils.log("application init:" + SdkConfig.sdkVersion);
            if (!FusionUtil.getInstance().channelNum.equals("0")) {
                String str = FusionUtil.getInstance().channelNum;
                char c = 65535;
                // For a one-character string, hashCode is the character's code, so "1" gives 49
                // and "5" gives 53. The equals checks then confirm the text, mapping "1", "3",
                // "4", "5", "6" to c = 0 to 4. Any other value, such as "2" (hash 50) or "12",
                // leaves c at 65535, and no fusionInit runs.
                int i = str.hashCode();
                if (i != 49) {
                    if (i != 51) {
                        if (i != 52) {
                            if (i != 53) {
                                if (i == 54 && str.equals("6"))
                                    c = 4;
                            } else if (str.equals("5")) {
                                c = 3;
                            }
                        } else if (str.equals("4")) {
                            c = 2;
                        }
                    } else if (str.equals("3")) {
                        c = 1;
                    }
                } else if (str.equals("1")) {
                    c = 0;
                }
                if (c != 0) {
                    if (c != 1) {
                        if (c != 2) {
                            if (c == 3 || c == 4) {
                                // channel "5" initialises its own parameters and then also those of channel "6"
                                if (c == 3) {
                                    FusionUtil.getInstance().fusionInit(application, SdkConfig.channel3Id, SdkConfig.channel3Key, SdkConfig.channel3Extra, "", "");
                                }
                                FusionUtil.getInstance().fusionInit(application, SdkConfig.channel4Id, SdkConfig.channel4Key, SdkConfig.channel4Extra, SdkConfig.channel4Extra1, SdkConfig.channel4Extra2);
                            }
                        } else {
                            FusionUtil.getInstance().fusionInit(application, SdkConfig.channel2Id, SdkConfig.channel2Key, "", "", "");
                        }
                    } else {
                        // Channel "3" passes empty strings for all five parameters.
                        FusionUtil.getInstance().fusionInit(application, "", "", "", "", "");
                    }
                } else {
                    FusionUtil.getInstance().fusionInit(application, SdkConfig.channel0Id, SdkConfig.channel0Key, SdkConfig.channel0Extra, "", "");
                }
            }
            // Only API level 22 and above reach this, since LOLLIPOP is 21.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                new OaidFetcher(appIdsUpdater).start(application);
                try {
                    // An exception here is logged and swallowed, so init still finishes; the
                    // OaidFetcher already started is not stopped.
                    OaidHelper.init(application);
                } catch (Exception e) {
                    LogUtils.log("第三方oaid初始化异常：" + e);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Same steps as appInit, but with this object as the context; a change to the channel
        // mapping in one method needs the same change in the other.
        if (!isInit) {
            isInit = true;
            ResUtils.init(this);
            LogUtils.log("application onCreate:" + SdkConfig.sdkVersion);
            if (!FusionUtil.getInstance().channelNum.equals("0")) {
                String str = FusionUtil.getInstance().channelNum;
                char c = 65535;
                int i = str.hashCode();
                if (i != 49) {
                    if (i != 51) {
                        if (i != 52) {
                            if (i != 53) {
                                if (i == 54 && str.equals("6"))
                                    c = 4;
                            } else if (str.equals("5")) {
                                c = 3;
                            }
                        } else if (str.equals("4")) {
                            c = 2;
                        }
                    } else if (str.equals("3")) {
                        c = 1;
                    }
                } else if (str.equals("1")) {
                    c = 0;
                }
                if (c != 0) {
                    if (c != 1) {
                        if (c != 2) {
                            if (c == 3 || c == 4) {
                                // channel "5" initialises its own parameters and then also those of channel "6"
                                if (c == 3) {
                                    FusionUtil.getInstance().fusionInit(this, SdkConfig.channel3Id, SdkConfig.channel3Key, SdkConfig.channel3Extra, "", "");
                                }
                                FusionUtil.getInstance().fusionInit(this, SdkConfig.channel4Id, SdkConfig.channel4Key, SdkConfig.channel4Extra, SdkConfig.channel4Extra1, SdkConfig.channel4Extra2);
                            }
                        } else {
                            FusionUtil.getInstance().fusionInit(this, SdkConfig.channel2Id, SdkConfig.channel2Key, "", "", "");
                        }
                    } else {
                        FusionUtil.getInstance().fusionInit(this, "", "", "", "", "");
                    }
                } else {
                    FusionUtil.getInstance().fusionInit(this, SdkConfig.channel0Id, SdkConfig.channel0Key, SdkConfig.channel0Extra, "", "");
                }
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                new OaidFetcher(appIdsUpdater).start(getApplicationContext());
                try {
                    OaidHelper.init(this);
                } catch (Exception e) {
                    LogUtils.log("第三方oaid初始化异常：" + e);
                }
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the UI-hidden level hides the floating ball; other trim levels just reach the
        // superclass.
        if (TRIM_MEMORY_UI_HIDDEN == level) WyGameHandler.hideFloatBall();
    }

    public WyApplication() {
        // Built per instance before onCreate or appInit can pass it to OaidFetcher; each reported
        // id overwrites the shared static oaid.
        appIdsUpdater = new OaidFetcher.IdsListener() {
            @Override
            public void onIdsAvailable(String newOaid) {
                oaid = newOaid;
            }
        };
    }
}
