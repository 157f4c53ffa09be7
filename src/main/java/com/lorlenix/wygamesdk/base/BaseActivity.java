package com.lorlenix.wygamesdk.base;

import android.app.Activity;

/**
 * describe:SDK内Activity(H5游戏容器)的基类, 子类只用到Activity本身的方法.
 */
public abstract class BaseActivity extends Activity {
}
