/*
 * Converts between the Chinese-labelled date-time pattern and Unix seconds, and formats the
 * current year-month. Each call makes a new SimpleDateFormat in the device's default time zone.
 */
package com.example.administrator.jtxcapp.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与 Unix 时间（秒）的转换
 */
public class DateChange {

    private static final String PATTERN = "yyyy年MM月dd日HH时mm分ss秒";

    /** "yyyy年MM月dd日HH时mm分ss秒" → Unix 秒；月份超出时顺延到下一年 */
    public static long getStringToDate(String time) {
        try {
            return new SimpleDateFormat(PATTERN).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input yields 0, which cannot be told apart from the epoch itself.
            return 0;
        }
    }

    /** Unix 秒 → "yyyy年MM月dd日HH时mm分ss秒" */
    public static String getDateToString(long time) {
        // Seconds are multiplied by 1000 because Date takes milliseconds; an input of 1 means one
        // second past the epoch.
        return new SimpleDateFormat(PATTERN).format(new Date(time * 1000));
    }

    /** 当前年月，如 "2026年12月" */
    public static String getNowDate() {
        return new SimpleDateFormat("yyyy年M月").format(new Date());
    }

    /** 当前年月，如 "202612" */
    public static String getTimeForYYmm() {
        return new SimpleDateFormat("yyyyMM").format(new Date());
    }
}
