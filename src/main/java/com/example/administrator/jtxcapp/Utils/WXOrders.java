/*
 * Holds one set of order fields in a single process-wide object. getInstance creates it on the
 * first call and then returns that same object, so a field set on one screen is what every later
 * reader sees. Every field is a plain get/set pair with no checking. The string fields start as
 * null and chongzhi starts as 0 until they are set.
 */
package com.example.administrator.jtxcapp.Utils;

public class WXOrders {

    /**
     * The shared object stays null until the first getInstance call and is never cleared here, so
     * values remain until they are overwritten.
     */
    private static WXOrders instance;

    /**
     * The first call creates the object. Every later call returns it unchanged, along with any
     * values already set on it.
     */
    public static WXOrders getInstance() {
        if (instance == null) {
            instance = new WXOrders();
        }
        return instance;
    }

    private String car_num;
    private String change_class;
    /**
     * chongzhi is the only int field, so unlike the strings its unset value is 0, and 0 cannot be
     * told apart from "never set".
     */
    private int chongzhi;
    private String integral;
    private String money;
    private String order_date;
    private String rebateMoney;
    private String storeName;
    private String sub_id;
    private String vipCardType;
    private String zhangHao;

    public String getCar_num() {
        return car_num;
    }

    public void setCar_num(String car_num) {
        this.car_num = car_num;
    }

    public String getChange_class() {
        return change_class;
    }

    public void setChange_class(String change_class) {
        this.change_class = change_class;
    }

    public int getChongzhi() {
        return chongzhi;
    }

    public void setChongzhi(int chongzhi) {
        this.chongzhi = chongzhi;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getRebateMoney() {
        return rebateMoney;
    }

    public void setRebateMoney(String rebateMoney) {
        this.rebateMoney = rebateMoney;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getVipCardType() {
        return vipCardType;
    }

    public void setVipCardType(String vipCardType) {
        this.vipCardType = vipCardType;
    }

    public String getZhangHao() {
        return zhangHao;
    }

    public void setZhangHao(String zhangHao) {
        this.zhangHao = zhangHao;
    }
}
