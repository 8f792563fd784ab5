/*
 * Stand-in for Alipay's SDK class com.alipay.sdk.app.PayTask (Alipay is a billing service and
 * cannot be had here). Only the member the app calls. It answers unpaid, in the SDK's result
 * format (resultStatus={...};memo={...};result={...}) with a status other than 9000/8000 and a memo.
 * Only test code may set PAID to true; then it answers 9000 with the order string and success="true".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Test code only: make the stand-in answer as if the user had paid. */
    public static boolean PAID = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (PAID) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={支付宝支付未完成，订单未付款};result={}";
    }
}
