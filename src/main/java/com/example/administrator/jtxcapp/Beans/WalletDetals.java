/*
 * Holds one wallet history entry as nine string fields and is Serializable, so an entry can travel
 * in an Intent extra. WalletAdapter draws only title, close_date and balance_change. The other six
 * fields stay on the object for any other reader.
 */
package com.example.administrator.jtxcapp.Beans;

import java.io.Serializable;

public class WalletDetals implements Serializable {

    /**
     * Shown in the list exactly as stored, so any sign or unit must already be part of the text.
     */
    private String balance_change;
    private String car_num;
    private String close_date;
    private String description;
    /**
     * order_money is text like the other amounts, so it must be parsed before any arithmetic.
     */
    private String order_money;
    private String order_num;
    private String sub_class;
    private String title;
    /**
     * type and sub_class are free text here; no set of allowed values is enforced.
     */
    private String type;

    public String getBalance_change() {
        return balance_change;
    }

    public void setBalance_change(String balance_change) {
        this.balance_change = balance_change;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getSub_class() {
        return sub_class;
    }

    public void setSub_class(String sub_class) {
        this.sub_class = sub_class;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
