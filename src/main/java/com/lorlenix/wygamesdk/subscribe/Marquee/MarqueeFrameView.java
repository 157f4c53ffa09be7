/*
 * Shows at most one marquee banner over the current activity's content, through a lazily created
 * singleton. add first calls remove, then inflates a new banner into android.R.id.content at the
 * top or bottom and styles it from string parameters, using defaults where they are empty or
 * invalid. It then either centers the text with an optional timed removal, or scrolls it after a
 * delay. remove cancels pending delays and the animation and detaches the view. The delayed
 * runnable and the end listener compare their captured root with mRootView, so a replaced banner's
 * callbacks do nothing.
 */
package com.lorlenix.wygamesdk.subscribe.Marquee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

/**
 * 跑马灯: 屏幕顶部 (isTop) 或底部的横幅, 文字从右向左滚动。
 * height: 高度 dp (默认 30); delayTime: 开始滚动前的等待秒数; infinite: "1" 无限循环, 否则滚动一遍后移除;
 * textColor / bgColor: 颜色 (#RRGGBB 或 #AARRGGBB); fontSize: 字号 sp (默认 14);
 * displayType: "1" 文字居中不滚动 (delayTime 秒后移除, 0 或 infinite 为 "1" 时一直显示), 其他滚动;
 * bgPic: 背景图地址; bgPicType: "1" 拉伸铺满, 其他居中裁剪。
 */
public class MarqueeFrameView {
    /**
     * volatile so the double-checked locking in get() never hands out a half-built instance.
     */
    private static volatile MarqueeFrameView mInstance;
    //每秒滚动的距离 (dp)
    private static final int SPEED_DP = 60;
    /**
     * Bound to the main looper, so delayed removal and the animation start run on the UI thread
     * whichever thread called add.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View mRootView;
    private FrameLayout mContainer;
    private ObjectAnimator mAnimator;

    public static MarqueeFrameView get() {
        if (mInstance == null) {
            synchronized (MarqueeFrameView.class) {
                if (mInstance == null) {
                    mInstance = new MarqueeFrameView();
                }
            }
        }
        return mInstance;
    }

    public MarqueeFrameView add(Context context, String height, String delayTime, String infinite, String text,
                                String textColor, String fontSize, String displayType, String bgColor,
                                boolean isTop, String bgPic, String bgPicType) {
        // Any other context falls back to FloatingView.getTopActivity(); if that gives none,
        // nothing is shown.
        Activity activity = context instanceof Activity ? (Activity) context : FloatingView.getTopActivity();
        if (activity == null) {
            LogUtils.error("marquee: no activity");
            return this;
        }
        // Also drops the previous banner's pending delayed callbacks, since the handler is shared.
        remove();
        FrameLayout container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView = LayoutInflater.from(activity).inflate(ResUtils.getResId("wy_marquee_frame", "layout"), container, false);
        final TextView textView = mRootView.findViewById(ResUtils.getResId("wy_marquee_tv", "id"));
        ImageView bgView = mRootView.findViewById(ResUtils.getResId("wy_marquee_bg_iv", "id"));

        // The default 0x99000000 is black with alpha 0x99 (153 of 255).
        mRootView.setBackgroundColor(parseColor(bgColor, 0x99000000));
        if (!TextUtils.isEmpty(bgPic)) {
            bgView.setScaleType("1".equals(bgPicType) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
            bgView.setVisibility(View.VISIBLE);
            ImageLoader.load(bgPic, bgView);
        }
        textView.setText(text);
        textView.setTextColor(parseColor(textColor, Color.WHITE));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, parseInt(fontSize, 14));

        final boolean forever = "1".equals(infinite);
        // Seconds to milliseconds, e.g. "3" gives 3000 ms; empty or invalid input gives 0, so
        // scrolling starts at once.
        final long delayMs = parseInt(delayTime, 0) * 1000L;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppInfoUtil.dpToPx(parseInt(height, 30)), isTop ? Gravity.TOP : Gravity.BOTTOM);
        container.addView(mRootView, params);
        mContainer = container;

        if ("1".equals(displayType)) {
            //居中显示, 不滚动
            ((FrameLayout.LayoutParams) textView.getLayoutParams()).gravity = Gravity.CENTER;
            // A timed removal happens only when not infinite and the delay is positive; otherwise
            // the centered banner stays until remove or the next add.
            if (!forever && delayMs > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                }, delayMs);
            }
        } else {
            //文字宽度按内容设置, 从右边外侧滚到左边外侧
            final int textWidth = (int) Math.ceil(textView.getPaint().measureText(text));
            // The width is set to the measured text so that translating the view moves the whole
            // string and nothing is clipped by the parent width.
            textView.getLayoutParams().width = textWidth;
            final int startX = AppInfoUtil.getScreenWidth();
            // Starts with the text just past the right edge of the screen.
            textView.setTranslationX(startX);
            final View root = mRootView;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A later add or remove ran during the delay; this stale banner must not start
                    // animating.
                    if (root != mRootView) {
                        return;
                    }
                    // Travel from off the right edge to fully off the left edge, e.g. screen 1080
                    // px plus text 400 px gives 1480 px.
                    int distance = startX + textWidth;
                    mAnimator = ObjectAnimator.ofFloat(textView, "translationX", startX, -textWidth);
                    mAnimator.setInterpolator(new LinearInterpolator());
                    // Duration is distance divided by speed. At density 3, 60 dp is 180 px/s, so
                    // 1480 px takes 1480*1000/180 = 8222 ms. Math.max guards against a zero
                    // divisor.
                    mAnimator.setDuration(distance * 1000L / Math.max(1, AppInfoUtil.dpToPx(SPEED_DP)));
                    // An infinite repeat restarts from startX each time, so onAnimationEnd fires
                    // only on cancel.
                    mAnimator.setRepeatCount(forever ? ValueAnimator.INFINITE : 0);
                    mAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // cancel() in remove also triggers onAnimationEnd; by then mRootView
                            // is null, so this check prevents a second remove or removing a newer
                            // banner.
                            if (!forever && root == mRootView) {
                                remove();
                            }
                        }
                    });
                    mAnimator.start();
                }
            }, delayMs);
        }
        return this;
    }

    public void remove() {
        // A null token clears every pending runnable on this handler, including any delayed start
        // or removal.
        handler.removeCallbacksAndMessages(null);
        View root = mRootView;
        FrameLayout container = mContainer;
        // Fields are cleared before cancel so the end listener that cancel triggers sees root !=
        // mRootView.
        mRootView = null;
        mContainer = null;
        if (mAnimator != null) {
            ObjectAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
        if (root != null && container != null) {
            container.removeView(root);
        }
    }

    private static int parseColor(String color, int defaultColor) {
        // Null or empty uses the default; any other string goes to ResUtils.parseColor.
        return TextUtils.isEmpty(color) ? defaultColor : ResUtils.parseColor(color);
    }

    private static int parseInt(String value, int defaultValue) {
        try {
            // Trimmed before parsing, so " 30 " gives 30, while "abc" or "1.5" gives the default.
            return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
