/*
 * Holds the device and environment details for an init request as string fields, with plain
 * getters and setters. The setters for adid, imei, imei2, latitude, longitude, mac, meid and meid2
 * read FusionUtil's channel number on each call. When that number is null or "3", they store "" in
 * place of the argument. The other setters store their argument unchanged. toString builds a
 * multi-line text from a subset of these fields, values read from SdkConfig and AppInfoUtil, and
 * the keys for the current channel. A field set while channelNum is still null stays blank even if
 * the channel is assigned later.
 */
package com.lorlenix.wygamesdk.bean.req.ReqInit;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;

/**
 * Every field is a String, including counts and yes/no values such as cpu_core, landscape and
 * simulator, so callers set them as text.
 */
public class ReqInitExtend {
    private String adid;//android 的 adid
    private String brand;//手机品牌
    private String cpu_arch;//CPU 架构
    private String cpu_core;//CPU 核数
    private String dpi_x;//屏幕逻辑分辨率（X）
    private String dpi_y;//屏幕逻辑分辨率（Y）
    private String hardware;//硬件平台信息
    private String imei;
    private String imei2;
    private String landscape;//是否横屏模式
    private String lang;//当前语言
    private String latitude;//地理位置信息
    private String longitude;//地理位置信息
    private String mac;//mac地址
    private String meid;
    private String meid2;
    private String model;//型号
    private String name;//手机名称
    private String network;//网络类型
    private String oaid;//设备匿名标识
    private String os;//系统名称
    private String osv;//系统版本
    private String phone;//手机号码
    private String product;//产品特征
    private String scale;//屏幕缩放比例
    private String screen;//屏幕实际分辨率（X*Y）
    private String simulator;//是否模拟器
    private String udid;//设备唯一标识
    private String vaid;
    private String vendor;//手机厂商
    private String version;
    private String wifi;//wifi ssid

    public String getAdid() {
        return adid;
    }

    public String getBrand() {
        return brand;
    }

    public String getCpu_arch() {
        return cpu_arch;
    }

    public String getCpu_core() {
        return cpu_core;
    }

    public String getDpi_x() {
        return dpi_x;
    }

    public String getDpi_y() {
        return dpi_y;
    }

    public String getHardware() {
        return hardware;
    }

    public String getImei() {
        return imei;
    }

    public String getImei2() {
        return imei2;
    }

    public String getLandscape() {
        return landscape;
    }

    public String getLang() {
        return lang;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMac() {
        return mac;
    }

    public String getMeid() {
        return meid;
    }

    public String getMeid2() {
        return meid2;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getNetwork() {
        return network;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOs() {
        return os;
    }

    public String getOsv() {
        return osv;
    }

    public String getPhone() {
        return phone;
    }

    public String getProduct() {
        return product;
    }

    public String getScale() {
        return scale;
    }

    public String getScreen() {
        return screen;
    }

    public String getSimulator() {
        return simulator;
    }

    public String getUdid() {
        return udid;
    }

    public String getVaid() {
        return vaid;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }

    public String getWifi() {
        return wifi;
    }

    /**
     * The null check comes before equals, so equals is never called on null. For example,
     * setAdid("x") stores "" when the channel is null or "3", and stores "x" when it is "1".
     */
    public void setAdid(String adid) {
        if (FusionUtil.getInstance().channelNum == null || FusionUtil.getInstance().channelNum
                .equals("3")) {
            adid = "";
        }
        this.adid = adid;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCpu_arch(String cpu_arch) {
        this.cpu_arch = cpu_arch;
    }

    public void setCpu_core(String cpu_core) {
        this.cpu_core = cpu_core;
    }

    public void setDpi_x(String dpi_x) {
        this.dpi_x = dpi_x;
    }

    public void setDpi_y(String dpi_y) {
        this.dpi_y = dpi_y;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    /**
     * Same channel rule as setAdid: a null or "3" channel replaces the value with "".
     */
    public void setImei(String imei) {
        if (FusionUtil.getInstance().channelNum == null || FusionUtil.getInstance().channelNum
                .equals("3")) {
            imei = "";
        }
        this.imei = imei;
    }

    /**
     * Same channel rule as setAdid, applied to the second IMEI slot.
     */
    public void setImei2(String imei2) {
        if (FusionUtil.getInstance().channelNum == null || FusionUtil.getInstance().channelNum
                .equals("3")) {
            imei2 = "";
        }
        this.imei2 = imei2;
    }

    public void setLandscape(String landscape) {
        this.landscape = landscape;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Same channel rule as setAdid. latitude and longitude are blanked separately, so both setters
     * must run under the same channel to stay consistent.
     */
    public void setLatitude(String latitude) {
        if (FusionUtil.getInstance().channelNum == null || FusionUtil.getInstance().channelNum
                .equals("3")) {
            latitude = "";
        }
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        if (FusionUtil.getInstance().channelNum == null || FusionUtil.getInstance().channelNum
                .equals("3")) {
            longitude = "";
        }
        this.longitude = longitude;
    }

    /**
     * Same channel rule as setAdid.
     */
    public void setMac(String mac) {
        if (FusionUtil.getInstance().channelNum == null || FusionUtil.getInstance().channelNum
                .equals("3")) {
            mac = "";
        }
        this.mac = mac;
    }

    /**
     * Same channel rule as setAdid, applied to both MEID slots here and in setMeid2.
     */
    public void setMeid(String meid) {
        if (FusionUtil.getInstance().channelNum == null || FusionUtil.getInstance().channelNum
                .equals("3")) {
            meid = "";
        }
        this.meid = meid;
    }

    public void setMeid2(String meid2) {
        if (FusionUtil.getInstance().channelNum == null || FusionUtil.getInstance().channelNum
                .equals("3")) {
            meid2 = "";
        }
        this.meid2 = meid2;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    /**
     * Stored as given on every channel, unlike adid. toString does not read this field.
     */
    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    /**
     * Stored as given on every channel, with no blanking.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setSimulator(String simulator) {
        this.simulator = simulator;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    @Override
    public String toString() {
        String channelConfig = "";
        // Adds the config values for the current fusion channel. "1", "2", "4", "5" and "6" each
        // add their own keys. "3", any unlisted number and no number (null) add nothing.
        switch (String.valueOf(FusionUtil.getInstance().channelNum)) {
            // String.valueOf turns a null channelNum into the text "null", so the switch never
            // throws and a null channel matches no case.
            case "1":
                channelConfig = "\n\n gdt_uid='" + SdkConfig.gdtUid + '\'' +
                        "\n\n gdt_appkey='" + SdkConfig.gdtAppkey + '\'';
                break;
            case "2":
                channelConfig = "\n\n tt_app_id='" + SdkConfig.ttAppId + '\'' +
                        "\n\n tt_channel_id='" + SdkConfig.ttChannelId + '\'';
                break;
            case "4":
                channelConfig = "\n\n bd_app_id='" + SdkConfig.bdAppId + '\'' +
                        "\n\n bd_app_key='" + SdkConfig.bdAppKey + '\'';
                break;

            case "5":
                channelConfig = "\n\n uc_app_id='" + SdkConfig.ucAppId + '\'' +
                        "\n\n uc_app_name='" + SdkConfig.ucAppName + '\'' +
                        "\n\n uc_channel_id='" + SdkConfig.ucChannelId + '\'';
                break;

            case "6":
                // Channel "6" adds five generic parameters, more than any other case.
                channelConfig = "\n\n parameter_one='" + SdkConfig.parameterOne + '\'' +
                        "\n\n parameter_two='" + SdkConfig.parameterTwo + '\'' +
                        "\n\n parameter_three='" + SdkConfig.parameterThree + '\'' +
                        "\n\n parameter_four='" + SdkConfig.parameterFour + '\'' +
                        "\n\n parameter_five='" + SdkConfig.parameterFive + '\'';
                break;
        }
        // Only some fields appear here: brand, meid2, location, phone, udid and others are left
        // out. oaid and oaid2 come from AppInfoUtil, not from the oaid field, so setOaid has no
        // effect on this text. The key entry shows only true or false for whether SdkConfig.sdkKey
        // is non-empty, never the key itself. With channel "2", the text ends with the tt_app_id
        // and tt_channel_id lines.
        return "devicesId='" + SdkConfig.devicesId + "\'" +
                "\n\n imei='" + imei + "\'" +
                "\n\n imei2='" + imei2 + "\'" +
                "\n\n meid='" + meid + "\'" +
                "\n\n adid='" + adid + "\'" +
                "\n\n oaid='" + AppInfoUtil.getOaid() + "\'" +
                "\n\n oaid2='" + AppInfoUtil.getOaid2() + "\'" +
                "\n\n mac='" + mac + "\'" +
                "\n\n model='" + model + "\'" +
                "\n\n screen='" + screen + "\'" +
                "\n\n hardware='" + hardware + "\'" +
                "\n\n cpu_core='" + cpu_core + "\'" +
                "\n\n cpu_arch='" + cpu_arch + "\'" +
                "\n\n osv='" + osv + "\'" +
                "\n\n oneclick='" + SdkConfig.oneClick + "\' key:\'" + !TextUtils.isEmpty(SdkConfig.sdkKey) + "\'" +
                channelConfig;
    }
}
