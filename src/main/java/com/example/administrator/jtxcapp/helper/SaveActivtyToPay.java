/*
 * Holds a single static, mutable list of Activity objects shared by the whole process. The class
 * itself adds, removes or finishes nothing.
 */
package com.example.administrator.jtxcapp.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下单、支付流程中打开的界面，流程结束时一起关闭
 */
public class SaveActivtyToPay {
    public static List<Activity> activityList1 = new ArrayList<>();
}
