package com.lorlenix.wygamesdk.bean.result;

/**
 * 查询用户手机的结果; 仅作 RetrofitUtils.checkUserPhone (空方法, 无调用者) 的类型参数
 */
public class ResultCheckUserPhoneBody {
}
