/*
 * Retrofit interface for the SDK's server calls. Every method is a POST that returns an RxJava
 * Observable of the raw ResponseBody, so callers parse the JSON themselves. With Retrofit's RxJava
 * adapter no request is sent until the Observable is subscribed. Every method except init takes
 * its address through @Url; an absolute value there replaces the base URL completely.
 */
package com.lorlenix.wygamesdk.request;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * SDK 网络接口 (Retrofit)
 * 每个请求: url = 完整接口地址 (初始化结果下发), data = 编码后的请求参数 (请求头), body = JSON 请求体
 * init 没有地址参数, 请求 RetrofitUtils.BASE_URL 下的固定路径
 */
public interface RequestService {

    /**
     * Header name shared by every method; changing it changes what the server receives on all
     * calls.
     */
    String HEADER_DATA = "X-Data";

    //初始化
    @POST("sdk/init")
    Observable<ResponseBody> init(@Header(HEADER_DATA) String data, @Body RequestBody body);

    //重定向初始化
    @POST
    Observable<ResponseBody> redirectInit(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //登录 (账号/手机/游客/微信/一键/token)
    @POST
    Observable<ResponseBody> login(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //注册
    @POST
    Observable<ResponseBody> register(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //找回密码 / 修改密码
    @POST
    Observable<ResponseBody> recoverPwd(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //创建订单
    @POST
    Observable<ResponseBody> createOrder(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //创建币订单
    @POST
    Observable<ResponseBody> coinOrder(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //查询订单
    @POST
    Observable<ResponseBody> checkOrderState(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //查询币订单
    @POST
    Observable<ResponseBody> coinOrderCheck(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //订单额外数据
    @POST
    Observable<ResponseBody> orderExtra(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //币订单额外数据
    @POST
    Observable<ResponseBody> coinOrderExtra(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //实名认证
    @POST
    Observable<ResponseBody> realName(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //获取验证码
    @POST
    Observable<ResponseBody> getVerificationCode(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //绑定手机
    @POST
    Observable<ResponseBody> bindPhone(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //测试日志上报
    @POST
    Observable<ResponseBody> testReport(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //订阅
    @POST
    Observable<ResponseBody> subscribe(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //微信绑定
    @POST
    Observable<ResponseBody> wxBind(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //角色信息上报
    @POST
    Observable<ResponseBody> sendRoleInfo(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //应用列表上报
    @POST
    Observable<ResponseBody> sendAplist(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //打开关闭应用上报
    @POST
    Observable<ResponseBody> openCloseApp(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //Boost 上报
    @POST
    Observable<ResponseBody> boostSend(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);

    //广告上报
    @POST
    Observable<ResponseBody> adView(@Url String url, @Header(HEADER_DATA) String data, @Body RequestBody body);
}
