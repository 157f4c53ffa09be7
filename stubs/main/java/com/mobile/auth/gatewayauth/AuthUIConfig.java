// Stand-in for the Alibaba Cloud phone-number auth SDK (com.mobile.auth, "auth_number_product"; not served).
// No carrier network here: token requests fail through the listeners.
package com.mobile.auth.gatewayauth;

/**
 * 授权页界面配置; 本替身只保存这些值
 */
public class AuthUIConfig {
    /**
     * Nothing in this stub reads any of these fields, because the auth page is never shown, while
     * the SDK uses them to lay out that page.
     */
    private String appPrivacyOneName;
    private String appPrivacyOneUrl;
    private int privacyBaseColor;
    private int privacyClauseColor;
    private boolean navHidden;
    private boolean checkboxHidden;
    private boolean logoHidden;
    private boolean sloganHidden;
    private boolean switchAccHidden;
    private int numberFieldOffsetX;
    private int numberLayoutGravity;
    private int numberSize;
    private int numFieldOffsetY;
    private int privacyOffsetY;
    private String privacyBefore;
    private String pageBackgroundPath;
    private int logBtnOffsetY;
    private String navText;
    private int navTextSize;
    private int sloganOffsetY;
    private int sloganTextSize;
    private int logBtnMarginLeftAndRight;
    private int logBtnWidth;
    private int logBtnLayoutGravity;
    private int logBtnHeight;
    private String logBtnBackgroundPath;
    private int dialogWidth;
    private int dialogHeight;
    private boolean dialogBottom;
    private String authPageActInEnter;
    private String authPageActInExit;
    private String authPageActOutEnter;
    private String authPageActOutExit;
    private String vendorPrivacyPrefix;
    private String vendorPrivacySuffix;
    private int protocolGravity;
    private int screenOrientation;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setAppPrivacyOne(String appPrivacyOneName, String appPrivacyOneUrl) {
            config.appPrivacyOneName = appPrivacyOneName;
            config.appPrivacyOneUrl = appPrivacyOneUrl;
            return this;
        }

        public Builder setAppPrivacyColor(int privacyBaseColor, int privacyClauseColor) {
            config.privacyBaseColor = privacyBaseColor;
            config.privacyClauseColor = privacyClauseColor;
            return this;
        }

        public Builder setNavHidden(boolean navHidden) {
            config.navHidden = navHidden;
            return this;
        }

        public Builder setCheckboxHidden(boolean checkboxHidden) {
            config.checkboxHidden = checkboxHidden;
            return this;
        }

        public Builder setLogoHidden(boolean logoHidden) {
            config.logoHidden = logoHidden;
            return this;
        }

        public Builder setSloganHidden(boolean sloganHidden) {
            config.sloganHidden = sloganHidden;
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            config.switchAccHidden = switchAccHidden;
            return this;
        }

        public Builder setNumberFieldOffsetX(int numberFieldOffsetX) {
            config.numberFieldOffsetX = numberFieldOffsetX;
            return this;
        }

        public Builder setNumberLayoutGravity(int numberLayoutGravity) {
            config.numberLayoutGravity = numberLayoutGravity;
            return this;
        }

        public Builder setNumberSize(int numberSize) {
            config.numberSize = numberSize;
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            config.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setPrivacyOffsetY(int privacyOffsetY) {
            config.privacyOffsetY = privacyOffsetY;
            return this;
        }

        public Builder setPrivacyBefore(String privacyBefore) {
            config.privacyBefore = privacyBefore;
            return this;
        }

        public Builder setPageBackgroundPath(String pageBackgroundPath) {
            config.pageBackgroundPath = pageBackgroundPath;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            config.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        public Builder setNavText(String navText) {
            config.navText = navText;
            return this;
        }

        public Builder setNavTextSize(int navTextSize) {
            config.navTextSize = navTextSize;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            config.sloganOffsetY = sloganOffsetY;
            return this;
        }

        public Builder setSloganTextSize(int sloganTextSize) {
            config.sloganTextSize = sloganTextSize;
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int logBtnMarginLeftAndRight) {
            config.logBtnMarginLeftAndRight = logBtnMarginLeftAndRight;
            return this;
        }

        public Builder setLogBtnWidth(int logBtnWidth) {
            config.logBtnWidth = logBtnWidth;
            return this;
        }

        public Builder setLogBtnLayoutGravity(int logBtnLayoutGravity) {
            config.logBtnLayoutGravity = logBtnLayoutGravity;
            return this;
        }

        public Builder setLogBtnHeight(int logBtnHeight) {
            config.logBtnHeight = logBtnHeight;
            return this;
        }

        public Builder setLogBtnBackgroundPath(String logBtnBackgroundPath) {
            config.logBtnBackgroundPath = logBtnBackgroundPath;
            return this;
        }

        public Builder setDialogWidth(int dialogWidth) {
            config.dialogWidth = dialogWidth;
            return this;
        }

        public Builder setDialogHeight(int dialogHeight) {
            config.dialogHeight = dialogHeight;
            return this;
        }

        public Builder setDialogBottom(boolean dialogBottom) {
            config.dialogBottom = dialogBottom;
            return this;
        }

        public Builder setAuthPageActIn(String authPageActInEnter, String authPageActInExit) {
            config.authPageActInEnter = authPageActInEnter;
            config.authPageActInExit = authPageActInExit;
            return this;
        }

        public Builder setAuthPageActOut(String authPageActOutEnter, String authPageActOutExit) {
            config.authPageActOutEnter = authPageActOutEnter;
            config.authPageActOutExit = authPageActOutExit;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String vendorPrivacyPrefix) {
            config.vendorPrivacyPrefix = vendorPrivacyPrefix;
            return this;
        }

        public Builder setVendorPrivacySuffix(String vendorPrivacySuffix) {
            config.vendorPrivacySuffix = vendorPrivacySuffix;
            return this;
        }

        public Builder setProtocolGravity(int protocolGravity) {
            config.protocolGravity = protocolGravity;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            config.screenOrientation = screenOrientation;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
