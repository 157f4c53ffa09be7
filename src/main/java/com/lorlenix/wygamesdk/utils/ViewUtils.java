/*
 * Gives views a fixed look: rounded outline clipping through round, which keeps the existing
 * background, and one grey text colour for plain text views. applyStyle chooses the style by type
 * and checks Button before TextView, because Button is a TextView subclass.
 */
package com.lorlenix.wygamesdk.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.TextView;

/**
 * 界面风格: 页面容器圆角, 按钮圆角且不强制大写, 普通文字用默认文字颜色, 图片圆角
 * (圆角裁剪在原有背景上进行, 不替换布局里的背景)
 */
public class ViewUtils {

    private static final int LAYOUT_RADIUS_DP = 8;
    private static final int BUTTON_RADIUS_DP = 4;
    private static final int TEXT_COLOR = 0xFF666666;

    /**
     * 按控件类型套用风格
     */
    public static void applyStyle(View view) {
        if (view instanceof Button) {
            applyButtonStyle(view);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(TEXT_COLOR);
        } else if (view instanceof ViewGroup) {
            applyLayoutStyle(view);
        } else {
            round(view, BUTTON_RADIUS_DP);
        }
    }

    /**
     * 页面容器: 圆角
     */
    public static void applyLayoutStyle(View view) {
        round(view, LAYOUT_RADIUS_DP);
    }

    /**
     * 按钮: 圆角, 文字不强制大写
     */
    public static void applyButtonStyle(View view) {
        round(view, BUTTON_RADIUS_DP);
        if (view instanceof TextView) {
            ((TextView) view).setAllCaps(false);
        }
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    private static void round(View view, int radiusDp) {
        // The radius is converted from dp to pixels once and captured; the outline reads the width
        // and height each time it is computed, so it follows later size changes.
        final float radius = AppInfoUtil.dpToPx(radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without clipping, the outline would only shape the shadow; enabling it also clips the
        // drawn content to the rounded rectangle.
        view.setClipToOutline(true);
    }
}
