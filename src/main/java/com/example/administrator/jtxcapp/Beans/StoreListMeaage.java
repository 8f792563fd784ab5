/*
 * Keeps one shared, lazily created holder whose Business list starts empty and can be read or
 * replaced by any caller.
 */
package com.example.administrator.jtxcapp.Beans;

import java.util.ArrayList;
import java.util.List;

public class StoreListMeaage {

    private static StoreListMeaage instance;

    public static StoreListMeaage getInstance() {
        if (instance == null) {
            instance = new StoreListMeaage();
        }
        return instance;
    }

    private List<Business> list = new ArrayList<>();

    public List<Business> getList() {
        return list;
    }

    /**
     * Keeps the caller's list object itself, so a list fetched earlier from getList is no longer
     * the one held.
     */
    public void setList(List<Business> list) {
        this.list = list;
    }
}
