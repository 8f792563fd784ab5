/*
 * Holds one order record as 25 string fields, all null until set. It is Serializable, so a whole
 * order can be passed between screens or written with Java serialization. No field is parsed or
 * checked here, so amounts, dates and ids stay exactly as the text they were set to.
 */
package com.example.administrator.jtxcapp.Beans;

import java.io.Serializable;

public class Odres implements Serializable {

    /**
     * car_num and plate_number are separate fields; setting one never changes the other.
     */
    private String car_num;
    /**
     * Kept as given, with no date parsing, so any ordering by date has to parse the text first.
     */
    private String close_date;
    private String con_id;
    private String grade;
    private String ins_class;
    /**
     * ins_money, pay_ins_money, sali_money and sub_money are all text. Adding them needs parsing
     * first, and Double.parseDouble throws NullPointerException on null and NumberFormatException
     * on an empty string.
     */
    private String ins_money;
    private String ins_ord_num;
    private String M_address;
    private String M_img_one;
    private String mid;
    private String mname;
    private String mtel;
    private String ord_type;
    private String pay_class;
    private String pay_ins_money;
    private String pay_type;
    private String plate_number;
    private String sali_money;
    private String shop_id;
    private String sub_class;
    private String sub_id;
    private String sub_money;
    private String sub_order;
    private String U_tel_num;
    private String uid;

    public String getCar_num() {
        return car_num;
    }

    public void setCar_num(String car_num) {
        this.car_num = car_num;
    }

    public String getClose_date() {
        return close_date;
    }

    public void setClose_date(String close_date) {
        this.close_date = close_date;
    }

    public String getCon_id() {
        return con_id;
    }

    public void setCon_id(String con_id) {
        this.con_id = con_id;
    }

    /**
     * Setters with no matching getter, here and for M_address, M_img_one, mid, mtel and uid, still
     * store their value, and Java serialization writes those private fields along with the rest.
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getIns_class() {
        return ins_class;
    }

    public void setIns_class(String ins_class) {
        this.ins_class = ins_class;
    }

    public String getIns_money() {
        return ins_money;
    }

    public void setIns_money(String ins_money) {
        this.ins_money = ins_money;
    }

    public String getIns_ord_num() {
        return ins_ord_num;
    }

    public void setIns_ord_num(String ins_ord_num) {
        this.ins_ord_num = ins_ord_num;
    }

    public void setM_address(String M_address) {
        this.M_address = M_address;
    }

    public void setM_img_one(String M_img_one) {
        this.M_img_one = M_img_one;
    }

    /**
     * mid and shop_id are independent fields, like car_num and plate_number.
     */
    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public void setMtel(String mtel) {
        this.mtel = mtel;
    }

    public String getOrd_type() {
        return ord_type;
    }

    public void setOrd_type(String ord_type) {
        this.ord_type = ord_type;
    }

    public String getPay_class() {
        return pay_class;
    }

    public void setPay_class(String pay_class) {
        this.pay_class = pay_class;
    }

    public String getPay_ins_money() {
        return pay_ins_money;
    }

    public void setPay_ins_money(String pay_ins_money) {
        this.pay_ins_money = pay_ins_money;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPlate_number() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public String getSali_money() {
        return sali_money;
    }

    public void setSali_money(String sali_money) {
        this.sali_money = sali_money;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getSub_class() {
        return sub_class;
    }

    public void setSub_class(String sub_class) {
        this.sub_class = sub_class;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getSub_money() {
        return sub_money;
    }

    public void setSub_money(String sub_money) {
        this.sub_money = sub_money;
    }

    public String getSub_order() {
        return sub_order;
    }

    public void setSub_order(String sub_order) {
        this.sub_order = sub_order;
    }

    public String getU_tel_num() {
        return U_tel_num;
    }

    public void setU_tel_num(String U_tel_num) {
        this.U_tel_num = U_tel_num;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
