/*
 * Holds one merchant as plain strings, all null until set. It is Serializable, so the detail and
 * navigation screens receive it whole through getSerializableExtra. Nothing is parsed here; each
 * reader converts a field itself, as the detail screen does with grade.
 */
package com.example.administrator.jtxcapp.Beans;

import java.io.Serializable;

public class Business implements Serializable {

    private String all_num;
    private String area;
    private String city;
    /**
     * The detail screen parses this with Float.parseFloat for its RatingBar when it is non-empty;
     * "4.5" gives four and a half stars.
     */
    private String grade;
    /**
     * Image URL; SearchAdaper and the detail screen load it with Picasso and treat null or empty
     * as no image.
     */
    private String ima1;
    /**
     * Distance text; screens append "km" to it.
     */
    private String juli;
    /**
     * GPSNaviActivity joins lat and lng as "lat,lng" to build its geo URI.
     */
    private String lat;
    private String lng;
    /**
     * Shown right after area with nothing in between.
     */
    private String M_address;
    /**
     * Passed on as the "mid" extra when an order is started from the detail screen.
     */
    private String mid;
    private String mname;
    /**
     * Shown with the suffix " 元".
     */
    private String money_one;
    private String mtel;
    private String province;
    private String wait_date;
    /**
     * Shown as the number of cars currently waiting.
     */
    private String wait_num;

    public String getAll_num() {
        return all_num;
    }

    public void setAll_num(String all_num) {
        this.all_num = all_num;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getIma1() {
        return ima1;
    }

    public void setIma1(String ima1) {
        this.ima1 = ima1;
    }

    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getM_address() {
        return M_address;
    }

    public void setM_address(String M_address) {
        this.M_address = M_address;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMoney_one() {
        return money_one;
    }

    public void setMoney_one(String money_one) {
        this.money_one = money_one;
    }

    public String getMtel() {
        return mtel;
    }

    public void setMtel(String mtel) {
        this.mtel = mtel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getWait_date() {
        return wait_date;
    }

    public void setWait_date(String wait_date) {
        this.wait_date = wait_date;
    }

    public String getWait_num() {
        return wait_num;
    }

    public void setWait_num(String wait_num) {
        this.wait_num = wait_num;
    }
}
