/*
 * Single shared OkHttp client for the app's API calls. Most endpoints go through post or upload.
 * These take a JSON object built by param, which always starts with the current uid, Base64-encode
 * it as the paramJson field and add access_token when one is set. They then enqueue the call, so
 * the caller's Callback runs on an OkHttp worker thread. An interceptor can redirect every request
 * aimed at HOST to another server named by a system property. getHttpImageHeader is the only
 * blocking call.
 */
package com.example.administrator.jtxcapp.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.example.administrator.jtxcapp.Beans.Calculators;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：参数为 paramJson（JSON 的 Base64）与 access_token，结果交给调用者的 Callback
 */
public class OkHttpManager {

    public static final String HOST = "203.0.113.10";
    public static final String BASE_URL = "http://" + HOST + "/jtxc/api.php/";
    /** 服务器地址的设置：发往 HOST 的请求都改发到这个地址，例如 http://127.0.0.1:8080 */
    public static final String SERVER_PROPERTY = "jtxc.server";

    private static OkHttpManager instance;
    private final OkHttpClient client;

    private OkHttpManager() {
        client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String server = System.getProperty(SERVER_PROPERTY);
                // Requests to other hosts pass through unchanged, and nothing changes while the
                // property is unset.
                if (server != null && HOST.equals(request.url().host())) {
                    // The property must be a full http or https URL, since HttpUrl.get throws
                    // IllegalArgumentException otherwise.
                    HttpUrl target = HttpUrl.get(server);
                    HttpUrl url = request.url().newBuilder().scheme(target.scheme())
                            .host(target.host()).port(target.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    /**
     * Lazily creates the one instance; it is synchronized so that concurrent first calls cannot
     * build two clients.
     */
    public static synchronized OkHttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * Sends the URL as a plain GET; callers put paramJson and access_token into the query
     * themselves.
     */
    public void getOnlyUIDGetHttp(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public void login(String url, String phone, String password, String loginType, String smsCode, Callback callback)
            throws IOException {
        // Unlike the other post calls, this one takes its URL from the caller.
        post(url, param("phone", phone, "password", password, "type", loginType, "code", smsCode), callback);
    }

    /** 请服务器给 phone 发送短信验证码 */
    public void sendSmsCode(String type, String phone, Callback callback) {
        post(BASE_URL + "User/sendSmsCode", param("type", type, "phone", phone), callback);
    }

    public void createOders(String mid, String subMoney, String subClass, String carClass, String carNum,
                            String showPay, Callback callback) {
        post(BASE_URL + "Order/createOders", param("mid", mid, "sub_money", subMoney, "sub_class", subClass,
                "car_class", carClass, "car_num", carNum, "show_pay", showPay), callback);
    }

    /** 车险：行驶证照片与投保信息 */
    public void lijitoubaoHttp(File file, Callback callback) {
        Calculators c = Calculators.getInstance();
        // Fields are read from the Calculators singleton at call time, so it must be filled before
        // this call.
        JSONObject json = param("u_name", c.getU_name(), "u_tel_num", c.getU_tel_num(), "plate", c.getPlate());
        upload(BASE_URL + "Order/lijitoubao", json, file, callback);
    }

    /** 支付宝支付结果交给服务器验签 */
    public void yanQianZFB(String result, Callback callback) {
        post(BASE_URL + "Pay/yanQianZFB", param("result", result), callback);
    }

    public void tiXian(String uid, String money, String payPassword, Callback callback) {
        post(BASE_URL + "Wallet/tiXian", param("money", money, "pay_password", payPassword), callback);
    }

    public void modifyData(String showName, String trueName, String sex, String uInfo, Callback callback)
            throws IOException {
        post(BASE_URL + "User/modifyData", param("show_name", showName, "true_name", trueName, "sex", sex,
                "u_info", uInfo), callback);
    }

    public void uploadImage(String url, File file, Callback callback) throws IOException {
        // param() with no pairs still sends the uid in paramJson.
        upload(url, param(), file, callback);
    }

    public void zhifuPay(String type, String orderNo, String mid, String money, String payPassword, Callback callback) {
        post(BASE_URL + "Pay/zhifuPay", param("type", type, "order_no", orderNo, "mid", mid, "money", money,
                "pay_password", payPassword), callback);
    }

    public void payVipCardHttp(String mid, String orderNo, String money, String classInt, String payPassword,
                               Callback callback) {
        post(BASE_URL + "Pay/payVipCard", param("mid", mid, "order_no", orderNo, "money", money,
                "class", classInt, "pay_password", payPassword), callback);
    }

    public void uploadLocation(double lng, double lat, Callback callback) {
        post(BASE_URL + "User/uploadLocation", param("jd", String.valueOf(lng), "wd", String.valueOf(lat)), callback);
    }

    /** 同步下载图片，须在子线程调用 */
    public Bitmap getHttpImageHeader(String url) {
        try {
            // BitmapFactory.decodeStream returns null for undecodable data, so callers get null
            // both for that and for network or URL errors.
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            InputStream in = response.body().byteStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            response.close();
            return bitmap;
        } catch (IOException | IllegalArgumentException e) {
            Log.d("lkw", "getHttpImageHeader: " + e.getMessage());
            return null;
        }
    }

    /** 参数加上当前用户的 uid */
    private static JSONObject param(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserBean.getInstance().getUID());
            // keyValues must alternate key and value, with an even length; an odd count throws
            // ArrayIndexOutOfBoundsException, which this catch does not handle. For example,
            // ("a","1","b","2") adds a=1 and b=2 after uid, and a key named uid would replace it.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void post(String url, JSONObject json, Callback callback) {
        // Example: {"uid":"7","result":"x"} is Base64-encoded by Base64Utils and sent as the form
        // field paramJson.
        FormBody.Builder body = new FormBody.Builder().add("paramJson", Base64Utils.getBase64(json.toString()));
        String token = UserBean.getInstance().getAccess_token();
        // Without a token, the request goes out with no access_token field at all rather than the
        // text null.
        if (token != null) {
            body.add("access_token", token);
        }
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(callback);
    }

    private void upload(String url, JSONObject json, File file, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("paramJson", Base64Utils.getBase64(json.toString()))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
        String token = UserBean.getInstance().getAccess_token();
        if (token != null) {
            body.addFormDataPart("access_token", token);
        }
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(callback);
    }
}
