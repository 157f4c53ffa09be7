/*
 * Shares a web page to WeChat from a share link. The link's url, title and description query
 * parameters become a WXWebpageObject inside a WXMediaMessage, and its scene parameter picks where
 * the message goes. It stops with a toast when url is missing or empty, or when there is no API
 * object or the app isn't installed. Otherwise the request is sent through the IWXAPI from
 * WyGameHandler.getWxApi.
 */
package com.lorlenix.wygamesdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信分享: 用户中心的分享链接 (wy_app_wx_share) 带参数 url、title、description、scene (1 = 朋友圈, 其他 = 好友)
 */
public class WxShareUtil {

    public static void share(String shareUrl) {
        Uri uri = Uri.parse(shareUrl);
        String url = UriParamUtil.getQueryParam(uri, "url");
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_wx_share_parameter_error", "string")));
            return;
        }
        IWXAPI api = WyGameHandler.getWxApi();
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_no_install_wx", "string")));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = UriParamUtil.getQueryParam(uri, "title");
        msg.description = UriParamUtil.getQueryParam(uri, "description");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only the exact string "1" selects the timeline scene; a missing, empty or other value,
        // for example "2", sends to a chat session.
        req.scene = "1".equals(UriParamUtil.getQueryParam(uri, "scene"))
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
