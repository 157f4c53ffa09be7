package com.lorlenix.wygamesdk.base;

/**
 * describe:MVP中Presenter的基础接口
 */
public interface BasePresenter {
    /**
     * 开始处理(界面创建后调用)
     */
    void start();
}
