package com.lorlenix.wygamesdk.base;

import android.app.DialogFragment;

/**
 * describe:SDK弹窗(登录、支付、悬浮球侧边栏)的基类, 子类在自己的内容容器中承载各个步骤的Fragment.
 * 子类只用到DialogFragment本身的方法(show、setStyle、setCancelable、getChildFragmentManager、dismiss等).
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
