/*
 * Turns server replies into strings, beans and lists. base64Parse unwraps the Base64 paramJson
 * field into JSON text, and the other methods take JSON text with code, message and data fields.
 * Login and profile parsing write into the UserBean singleton as a side effect. The list parsers
 * return fresh lists and keep whatever they built before an error.
 */
package com.example.administrator.jtxcapp.Utils;

import android.content.Context;
import android.util.Log;

import com.example.administrator.jtxcapp.Beans.Bulletin;
import com.example.administrator.jtxcapp.Beans.Business;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器返回的数据
 */
public class ParseData {

    private static ParseData instance;

    /**
     * Lazy singleton; this is the class's only field, so every caller shares one stateless
     * instance.
     */
    public static synchronized ParseData getInstance() {
        if (instance == null) {
            instance = new ParseData();
        }
        return instance;
    }

    /** 服务器的回复 {"paramJson": Base64(JSON)} → JSON 字符串；不是这种格式时返回 null */
    public static String base64Parse(String response) {
        try {
            // A non-JSON body and a missing paramJson both return null, which callers test before
            // parsing further.
            return Base64Utils.getFromBase64(new JSONObject(response).getString("paramJson"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** 登录：把用户信息放进 UserBean，返回 {code, message, uid} */
    public String[] parseLoginData(String result) throws JSONException {
        // Slots: 0 holds the code as text, 1 the message, 2 the uid. Slot 2 stays null unless the
        // code is "200" and data is an object.
        String[] message = new String[3];
        JSONObject json = new JSONObject(result);
        message[0] = json.optString("code");
        message[1] = json.optString("message");
        JSONObject data = json.optJSONObject("data");
        // The code is compared as a string; optString renders both a numeric 200 and a string
        // "200" as 200, so either matches.
        if (message[0].equals("200") && data != null) {
            message[2] = data.optString("uid");
            UserBean user = UserBean.getInstance();
            user.setAccess_token(data.optString("access_token"));
            user.setShow_name(data.optString("show_name"));
            user.setTrue_name(data.optString("true_name"));
            user.setSex(data.optString("sex"));
            user.setU_info(data.optString("u_info"));
            user.setHeader(data.optString("header"));
            user.setPay_password(data.optString("pay_password"));
            user.setInvcode(data.optString("invcode"));
            // A missing withdraw_num becomes "0"; the other fields default to an empty string,
            // overwriting earlier values.
            user.setWithdraw_num(data.optString("withdraw_num", "0"));
        }
        return message;
    }

    /** 注册（及修改资料）：返回 {code, message, uid} */
    public String[] parseRegisterData(String result) throws JSONException {
        String[] message = new String[3];
        JSONObject json = new JSONObject(result);
        message[0] = json.optString("code");
        message[1] = json.optString("message");
        JSONObject data = json.optJSONObject("data");
        // Unlike parseLoginData, the uid is read whatever the code, and nothing is stored.
        if (data != null) {
            message[2] = data.optString("uid");
        }
        return message;
    }

    /** 头像：返回 {code, message, 头像地址} */
    public String[] parseHeader(String result) throws JSONException {
        String[] message = new String[3];
        JSONObject json = new JSONObject(result);
        message[0] = json.optString("code");
        message[1] = json.optString("message");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            message[2] = data.optString("header");
        }
        return message;
    }

    /** 个人资料：放进 UserBean 并存入本地 */
    public UserBean parseSearchPersonData(String result, Context context) {
        // The singleton is returned even when parsing fails, still holding its previous values.
        UserBean user = UserBean.getInstance();
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            // Only a 200 reply with a data object changes the bean and saves it; any other reply
            // leaves it as it was.
            if (json.optInt("code") == 200 && data != null) {
                user.setShow_name(data.optString("show_name"));
                user.setTrue_name(data.optString("true_name"));
                user.setSex(data.optString("sex"));
                user.setU_info(data.optString("u_info"));
                Tools.outputUserBeanDesk(user, context);
            }
        } catch (JSONException | NullPointerException e) {
            Log.d("lkw", "parseSearchPersonData: " + e.getMessage());
        }
        return user;
    }

    /** 公告列表 */
    public List<Bulletin> parseBulletin(String result) {
        List<Bulletin> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(result).optJSONArray("data");
            // Having data != null in the loop condition makes a missing array yield an empty list.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                Bulletin bulletin = new Bulletin();
                bulletin.setTitle(json.optString("title"));
                bulletin.setContent(json.optString("content"));
                bulletin.setDate(json.optString("date"));
                list.add(bulletin);
            }
        } catch (JSONException | NullPointerException e) {
            // An element that is not an object stops the loop; bulletins added before it are kept.
            Log.d("lkw", "parseBulletin: " + e.getMessage());
        }
        return list;
    }

    /** 周围的商家 */
    public List<Business> parseRoundMessage(String result) {
        // Both wrappers share parseBusiness, so nearby and search replies must use the same field
        // names.
        return parseBusiness(result);
    }

    /** 搜索到的商家 */
    public List<Business> parseSearch(String result) {
        return parseBusiness(result);
    }

    private List<Business> parseBusiness(String result) {
        List<Business> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(result).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                Business business = new Business();
                business.setMid(json.optString("mid"));
                business.setMname(json.optString("mname"));
                business.setMtel(json.optString("mtel"));
                business.setM_address(json.optString("m_address"));
                business.setProvince(json.optString("province"));
                business.setCity(json.optString("city"));
                business.setArea(json.optString("area"));
                business.setLng(json.optString("lng"));
                business.setLat(json.optString("lat"));
                business.setGrade(json.optString("grade"));
                business.setWait_num(json.optString("wait_num"));
                business.setWait_date(json.optString("wait_date"));
                business.setMoney_one(json.optString("money_one"));
                business.setAll_num(json.optString("all_num"));
                // The image field is read from m_img_one but stored through setIma1.
                business.setIma1(json.optString("m_img_one"));
                // juli is kept as the server's string; no unit conversion happens here.
                business.setJuli(json.optString("juli"));
                list.add(business);
            }
        } catch (JSONException | NullPointerException e) {
            Log.d("lkw", "parseBusiness: " + e.getMessage());
        }
        return list;
    }

    /** 语音听写的结果：依次取每个 ws 的第一个 cw 的 w */
    public static String parseyuyinResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // For example, {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives 你好.
                text.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // On error the text gathered so far is returned, so a bad segment truncates the result
            // rather than emptying it.
            Log.d("lkw", "parseyuyinResult: " + e.getMessage());
        }
        return text.toString();
    }
}
