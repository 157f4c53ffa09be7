/*
 * Describes a payment popup as the server sends it: flags and the page URL stay raw strings, and a
 * nested Style holds size and orientation. Nothing is converted here, so callers must parse
 * numbers and flags themselves.
 */
package com.lorlenix.wygamesdk.bean.result.ResultOrderExtra;

/**
 * 支付弹窗 {is_alpha, close_button, shade_close, url, style:{width, height, landscape}}
 */
public class ResultOrderExtraPopup {
    /**
     * The snake_case field names mirror the JSON keys listed above, and the getters keep that
     * spelling.
     */
    private String is_alpha;
    private String close_button;
    private String shade_close;
    private String url;
    private Style style;

    public String getIs_alpha() {
        return is_alpha;
    }

    public String getClose_button() {
        return close_button;
    }

    public String getShade_close() {
        return shade_close;
    }

    public String getUrl() {
        return url;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * 弹窗尺寸 (dp) 与方向
     */
    public static class Style {
        private String width;
        private String height;
        private String landscape;

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getLandscape() {
            return landscape;
        }
    }
}
