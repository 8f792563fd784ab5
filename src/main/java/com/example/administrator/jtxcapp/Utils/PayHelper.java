/*
 * Starts payments for an Activity through two routes. For Alipay, pay builds the order string and
 * runs the SDK's PayTask on a new thread. It then posts the raw result to the caller's Handler as
 * message 1, leaving result handling to that Handler. For WeChat, payWeiXin asks the server for a
 * prepay order. On a 200 reply it builds a PayReq from the reply's data and hands it to the WeChat
 * client. Toasts are always shown through activity.runOnUiThread, because callbacks arrive on
 * background threads.
 */
package com.example.administrator.jtxcapp.Utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.helper.Base64Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 支付宝与微信支付：支付宝的结果串作为消息 1 交给界面的 Handler；微信先向服务器要预支付订单，再交给微信客户端
 */
public class PayHelper {
    private Activity activity;
    /**
     * Receives the Alipay result; it must belong to a thread with a Looper for sendMessage to be
     * delivered.
     */
    private Handler handler;

    public PayHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 支付宝支付，money 单位为元
     */
    public void pay(String orderNo, String subject, String body, String money) {
        // Each value is wrapped in double quotes: orderNo A1 and money 0.01 give
        // out_trade_no="A1"&subject=...&total_fee="0.01".
        final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + money + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the user finishes, so it runs on this thread rather
                // than the UI thread.
                PayTask payTask = new PayTask(activity);
                // The true argument asks the SDK to show its loading UI.
                String result = payTask.pay(orderInfo, true);
                Log.d("lkw", "run: 支付宝返回" + result);
                Message msg = new Message();
                // what = 1 is the code the caller's Handler must match; obj holds the unparsed
                // result string.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 微信支付，money 单位为分
     */
    public void payWeiXin(String orderNo, String ip, String body, String money) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserBean.getInstance().getUID());
            json.put("out_trade_no", orderNo);
            json.put("spbill_create_ip", ip);
            json.put("body", body);
            json.put("total_fee", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same GET-with-query scheme as the other calls: JSON with uid, Base64-encoded as
        // paramJson, plus access_token.
        String url = "http://203.0.113.10/jtxc/api.php/Pay/payWeiXin?paramJson=" + Base64Utils.getBase64(json.toString())
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        OkHttpManager.getInstance(activity).getOnlyUIDGetHttp(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("无法连接到服务器");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String jsonData = ParseData.base64Parse(response.body().string());
                Log.d("lkw", "onResponse: 微信预支付订单" + jsonData);
                // A reply that is not the wrapped JSON is dropped without any message.
                if (jsonData == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // Non-200 codes stop here after showing the server message, so no
                            // PayReq is built.
                            if (jsonObject.optInt("code") != 200) {
                                Toast.makeText(activity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject data = jsonObject.optJSONObject("data");
                            PayReq req = new PayReq();
                            req.appId = data.optString("appid");
                            req.partnerId = data.optString("partnerid");
                            req.prepayId = data.optString("prepayid");
                            req.nonceStr = data.optString("noncestr");
                            req.timeStamp = data.optString("timestamp");
                            req.packageValue = data.optString("package");
                            req.sign = data.optString("sign");
                            // The API is created and registered with the appid from the server
                            // reply, not with a constant.
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
                            api.registerApp(req.appId);
                            // sendReq returning false is reported to the user as a missing WeChat
                            // client.
                            if (!api.sendReq(req)) {
                                Toast.makeText(activity, "未安装微信客户端，无法使用微信支付", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Wraps the Toast in runOnUiThread because onFailure runs on an OkHttp worker thread.
     */
    private void showToast(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
