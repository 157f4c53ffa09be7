/*
 * Shows a text panel in the top-end corner of the top Activity's content view with SdkConfig
 * values; tapping the panel re-reads them. add reuses the panel when it already sits in the
 * current Activity. Otherwise it removes the old panel and inflates a new one, then refreshes in
 * both cases. The three view fields are set together in add and cleared together in remove.
 */
package com.lorlenix.wygamesdk.ball.TestEnv;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

/**
 * 测试环境悬浮窗: 测试环境 (environment 为 "test") 登录后显示 SDK 为测试保存的信息, 点击刷新。
 */
public class TestFrameView {
    /**
     * volatile, so the double-checked locking in get publishes a fully built instance.
     */
    private static volatile TestFrameView mInstance;
    private View mRootView;
    private TextView mInfoTv;
    private FrameLayout mContainer;

    public static TestFrameView get() {
        if (mInstance == null) {
            synchronized (TestFrameView.class) {
                if (mInstance == null) {
                    mInstance = new TestFrameView();
                }
            }
        }
        return mInstance;
    }

    //添加到当前 Activity, 已添加时只刷新内容
    public TestFrameView add() {
        Activity activity = FloatingView.getTopActivity();
        if (activity == null) {
            LogUtils.error("test frame: no activity");
            return this;
        }
        FrameLayout container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The panel is rebuilt when none exists or when the top Activity changed since the last
        // add.
        if (mRootView == null || mContainer != container) {
            remove();
            // Inflated against the container without attaching it, so the root gets FrameLayout
            // params; it is then added below with top-end params.
            mRootView = LayoutInflater.from(activity).inflate(ResUtils.getResId("wy_test_frame", "layout"), container, false);
            mInfoTv = mRootView.findViewById(ResUtils.getResId("wy_test_frame_info_tv", "id"));
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            container.addView(mRootView, params);
            mContainer = container;
        }
        // Also runs on reuse, so values that changed since the last add are shown.
        refresh();
        return this;
    }

    //显示测试信息: 环境、版本、用户、初始化信息、最近上报的角色
    public void refresh() {
        // After remove, mInfoTv is null and a refresh does nothing.
        if (mInfoTv != null) {
            // Unset SdkConfig values appear as the text "null" through string concatenation.
            mInfoTv.setText("environment: " + SdkConfig.environment
                    + "\nsdkVersion: " + SdkConfig.sdkVersion
                    + "\nuid: " + SdkConfig.uid
                    + "\ninit: " + SdkConfig.testEnvInfo
                    + "\nrole: " + SdkConfig.testRoleInfo);
        }
    }

    public void remove() {
        if (mRootView != null && mContainer != null) {
            mContainer.removeView(mRootView);
        }
        mRootView = null;
        mInfoTv = null;
        mContainer = null;
    }
}
