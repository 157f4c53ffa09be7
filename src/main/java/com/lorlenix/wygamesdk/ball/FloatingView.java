/*
 * Keeps at most one floating ball inside the content FrameLayout of the current top Activity. add
 * finds that Activity and returns early if the ball is already in its content view. Otherwise it
 * detaches the old ball and creates a new one at the top-start corner, a third of the way down the
 * screen. mMagnetView and mContainer are always set and cleared together, and the other methods do
 * nothing while no ball exists.
 */
package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.view.WyActivityManager;

/**
 * 悬浮球管理: 把悬浮球 (FloatingMagnetView) 加到当前 Activity 的内容层上, 显示/隐藏/移除/通知。
 */
public class FloatingView {
    /**
     * volatile, so the double-checked locking in get never hands out a partly built instance.
     */
    private static volatile FloatingView mInstance;
    private FloatingMagnetView mMagnetView;
    private FrameLayout mContainer;

    /**
     * Checked once without the lock for speed and again inside it, so two threads cannot both
     * create an instance.
     */
    public static FloatingView get() {
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView();
                }
            }
        }
        return mInstance;
    }

    /**
     * 当前 Activity: WyActivityManager 的栈顶, 没有时用 WyGameHandler.currentActivity
     */
    public static Activity getTopActivity() {
        Activity activity = WyActivityManager.getInstance().getTopActivity();
        // A finishing Activity counts as absent; the fallback can itself be null, and callers
        // check for that.
        if (activity == null || activity.isFinishing()) {
            activity = WyGameHandler.currentActivity;
        }
        return activity;
    }

    //添加悬浮球到当前 Activity (已在该 Activity 上时不重复添加)
    public FloatingView add() {
        Activity activity = getTopActivity();
        if (activity == null) {
            LogUtils.error("float ball: no activity");
            return this;
        }
        // The Activity's content container; comparing it with mContainer tells whether the ball
        // already belongs to this Activity.
        FrameLayout container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (mMagnetView != null && mContainer == container) {
            return this;
        }
        // Removes the ball from the previous Activity first, so only one ball is attached at a
        // time.
        detach();
        mMagnetView = new FloatingMagnetView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        // Starts a third of the way down the screen: a 1920-pixel screen gives a top margin of
        // 640.
        params.topMargin = AppInfoUtil.getScreenHeight() / 3;
        container.addView(mMagnetView, params);
        mContainer = container;
        // The ball is attached even when InitUtil.isShowFloatBall is false and stays GONE until
        // setVisibility(true).
        setVisibility(InitUtil.isShowFloatBall);
        return this;
    }

    public void setVisibility(boolean show) {
        // Calls made before add, or after remove, are ignored.
        if (mMagnetView != null) {
            mMagnetView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void remove() {
        detach();
    }

    /**
     * 悬浮球通知 (WyGame.floatBallNotification 的通知内容和图标地址)
     */
    public void floatBallNotification(String content, String iconUrl) {
        if (mMagnetView != null) {
            mMagnetView.showNotice(content, iconUrl);
        }
    }

    private void detach() {
        // The view is removed only when both references exist, but both fields are cleared in
        // every case.
        if (mMagnetView != null && mContainer != null) {
            mContainer.removeView(mMagnetView);
        }
        mMagnetView = null;
        mContainer = null;
    }
}
