/*
 * Holds the logged-in user as a process-wide singleton of strings. getInstance and getUserBean
 * return the same object and create an empty one on demand; setUserBean swaps in a different
 * object. toString gives the JSON text of the saved fields, and that same text is what reaches
 * disk.
 */
package com.example.administrator.jtxcapp.Beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的用户（内存中只有一个）；UID为null表示未登录
 */
public class UserBean {

    private static UserBean instance;

    /**
     * When no instance is held, this creates a blank user with every field null except
     * withdraw_num. This also happens on the first call after setUserBean(null).
     */
    public static UserBean getInstance() {
        if (instance == null) {
            instance = new UserBean();
        }
        return instance;
    }

    /**
     * Returns the same object as getInstance, so both calls see and change the same state.
     */
    public static UserBean getUserBean() {
        return getInstance();
    }

    /**
     * 传null即退出登录：之后读到的是一个空的用户
     */
    public static void setUserBean(UserBean userBean) {
        // A non-null argument becomes the object that every later getInstance or getUserBean
        // returns, and the previous object is no longer reachable through this class.
        instance = userBean;
    }

    private String access_token;
    private String header;
    private String invcode;
    private String password;
    private String pay_password;
    private String sex;
    private String show_name;
    private String true_name;
    private String UID;
    private String u_info;
    private String userName;
    /** 提现次数（服务器给出，不写入磁盘） */
    private String withdraw_num = "0";

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getInvcode() {
        return invcode;
    }

    public void setInvcode(String invcode) {
        this.invcode = invcode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPay_password() {
        return pay_password;
    }

    public void setPay_password(String pay_password) {
        this.pay_password = pay_password;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getShow_name() {
        return show_name;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getU_info() {
        return u_info;
    }

    public void setU_info(String u_info) {
        this.u_info = u_info;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWithdraw_num() {
        // Starts as "0" rather than null, so it can be read before the server value arrives.
        return withdraw_num;
    }

    public void setWithdraw_num(String withdraw_num) {
        this.withdraw_num = withdraw_num;
    }

    /**
     * 写入磁盘的内容，键与Tools.inputUserBeanDesk读取的一致
     */
    @Override
    public String toString() {
        // org.json drops a key whose value is null, so fields never set are left out rather than
        // written as null; with only UID "7" set, the result is {"UID":"7"}.
        JSONObject json = new JSONObject();
        try {
            json.put("UID", UID);
            json.put("userName", userName);
            json.put("password", password);
            json.put("show_name", show_name);
            json.put("true_name", true_name);
            json.put("sex", sex);
            json.put("u_info", u_info);
            json.put("header", header);
            json.put("access_token", access_token);
            json.put("pay_password", pay_password);
            json.put("invcode", invcode);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed, and whatever was put so far is still
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
