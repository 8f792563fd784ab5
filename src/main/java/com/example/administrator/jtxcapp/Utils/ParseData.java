package com.example.administrator.jtxcapp.Utils;

import android.content.Context;

import com.example.administrator.jtxcapp.Beans.Bulletin;
import com.example.administrator.jtxcapp.Beans.Business;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器返回的数据
 */
public class ParseData {

    private static ParseData instance;

    public static synchronized ParseData getInstance() {
        if (instance == null) {
            instance = new ParseData();
        }
        return instance;
    }

    /** 服务器的回复 {"paramJson": Base64(JSON)} → JSON 字符串；不是这种格式时返回 null */
    public static String base64Parse(String response) {
        try {
            return Base64Utils.getFromBase64(new JSONObject(response).getString("paramJson"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    // PENDING (issue 3): the parse methods below
    public String[] parseLoginData(String result) throws JSONException {
        return new String[3];
    }

    public String[] parseRegisterData(String result) throws JSONException {
        return new String[3];
    }

    public String[] parseHeader(String result) throws JSONException {
        return new String[3];
    }

    public UserBean parseSearchPersonData(String result, Context context) {
        return UserBean.getInstance();
    }

    public List<Bulletin> parseBulletin(String result) {
        return new ArrayList<>();
    }

    public List<Business> parseRoundMessage(String result) {
        return new ArrayList<>();
    }

    public List<Business> parseSearch(String result) {
        return new ArrayList<>();
    }

    public static String parseyuyinResult(String json) {
        return "";
    }
}
