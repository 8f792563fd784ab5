/*
 * Holds one announcement as three strings, title, content and date, all null until set, and is
 * Serializable so a whole item can travel in an Intent extra.
 */
package com.example.administrator.jtxcapp.Beans;

import java.io.Serializable;

public class Bulletin implements Serializable {

    private String title;
    private String content;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
