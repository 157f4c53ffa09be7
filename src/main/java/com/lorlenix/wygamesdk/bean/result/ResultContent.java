package com.lorlenix.wygamesdk.bean.result;

/**
 * 通用响应包装; 仅作 RetrofitUtils 中两个空方法 (无调用者) 的类型参数
 */
public class ResultContent<T> {
}
