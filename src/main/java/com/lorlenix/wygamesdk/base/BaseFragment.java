/*
 * Base for the step pages inside SDK dialogs. onViewCreated connects the layout's back arrow, when
 * there is one, to onBackPressed. onBackPressed calls goBack, which pops the back stack or removes
 * this page. Each page keeps a loading dialog that is created on first use and dismissed before
 * the page removes itself. onPause forwards to the onViewPaused hook, and retryLogin swaps the
 * content container for a fresh first-login page.
 */
package com.lorlenix.wygamesdk.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenterImpl;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;

/**
 * describe:弹窗中每个步骤页面的基类.
 * 根布局用setOnTouchListener(this), 吞掉触摸事件, 叠加(add)显示时不会点到下层页面.
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * 主线程Handler, 子类用来延时执行(如延时登录).
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 标题栏返回按钮(布局中的wy_back_iv), 布局中没有时为null.
     */
    protected ImageView backImageView;

    /**
     * 登录中加载框.
     */
    private LoggingInDialog loadingDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up by resource name; layouts without wy_back_iv leave backImageView null.
        View back = view.findViewById(ResUtils.getResId("wy_back_iv", "id"));
        // instanceof also rejects null, so a missing back view is skipped.
        if (back instanceof ImageView) {
            backImageView = (ImageView) back;
            // 子类自己处理返回按钮点击时不覆盖
            if (!backImageView.hasOnClickListeners()) {
                backImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 消费触摸事件, 不向下层页面传递
        return true;
    }

    /**
     * 显示登录中加载框.
     */
    public void showLoading() {
        // A detached page has no Activity to build the dialog with, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // Built once per page and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoggingInDialog(getActivity());
        }
        // Guards against showing the same dialog twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 加载框隐藏: 关闭showLoading显示的加载框.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 移除当前页面.
     */
    public void removeFragment() {
        // The loader is dismissed before removal so it does not outlive the page.
        dismissLoadingDialog();
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // commitAllowingStateLoss does not throw after the Activity state is saved; the
            // removal may then be lost if the state is restored.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 返回上一个页面: 有回退栈时出栈, 否则移除当前页面, 露出下层页面.
     */
    public void goBack() {
        FragmentManager fragmentManager = getFragmentManager();
        // A page added with a back-stack entry is popped; a page added without one is removed
        // directly, which shows the page beneath.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            removeFragment();
        }
    }

    /**
     * 返回键/返回按钮.
     */
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after the framework pause, so subclasses can close popups in onViewPaused without
        // overriding onPause.
        onViewPaused();
    }

    /**
     * 页面暂停时调用, 子类在此关闭弹出框等; 基类无需处理.
     */
    public void onViewPaused() {
    }

    /**
     * 重新登录: 回到选择登录方式的页面.
     */
    protected void retryLogin() {
        // Without a FragmentManager (page not attached) the retry is skipped.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FirstLoginFragment fragment = FirstLoginFragment.newInstance();
        // The presenter is built with the new page and a new model and is not kept here, so any
        // link between them is made by its constructor.
        new FirstLoginPresenterImpl(fragment, new FirstLoginModel());
        // Replaces whatever fills wy_content_fl, so the first-login page takes the place of the
        // current steps.
        FragmentUtils.replaceFragment(fragmentManager, fragment, ResUtils.getResId("wy_content_fl", "id"));
    }
}
