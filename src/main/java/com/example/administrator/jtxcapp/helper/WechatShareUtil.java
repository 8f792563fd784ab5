/*
 * Shares a fixed web page to WeChat, with the invite code in its description. regToWx must be
 * called first, because it creates and registers the api object. Until then the field is null, and
 * both share methods throw NullPointerException. The two public share methods differ only in the
 * scene they pass: chat session or timeline.
 */
package com.example.administrator.jtxcapp.helper;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：把带推荐码的下载网页分享给微信好友或朋友圈
 */
public class WechatShareUtil {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String WEB_URL = "http://www.carwash.example/jtxc_fx_web/fx_web_u.php";
    private Context context;
    private String inviteCode;
    private IWXAPI api;

    public WechatShareUtil(Context context, String inviteCode) {
        this.context = context;
        this.inviteCode = inviteCode;
    }

    /** 向微信注册本应用 */
    public void regToWx() {
        // The third argument asks the SDK to check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /** 分享给微信好友 */
    public void shareWebPageToWx() {
        shareWebPage(SendMessageToWX.Req.WXSceneSession);
    }

    /** 分享到朋友圈 */
    public void shareWebPageToPengyouQuan() {
        shareWebPage(SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareWebPage(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = WEB_URL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "极途洗车";
        // inviteCode is inserted verbatim, so a null code appears as "null" in the text.
        msg.description = "极途洗车用户端,洗车百分百返利,推荐码:" + inviteCode;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each call gets its own tag: "webpage" followed by the current time in milliseconds. This
        // lets a response be matched to its request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // sendReq reports only whether the request was handed over to WeChat, not whether the
        // share succeeded. The result is only logged.
        boolean sent = api.sendReq(req);
        Log.d("lkw", "shareWebPage: 微信分享请求 " + sent);
    }
}
