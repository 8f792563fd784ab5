package com.example.administrator.jtxcapp.Utils;

import android.app.Activity;
import android.os.Handler;

// PENDING (issue 7)
public class PayHelper {
    public PayHelper(Activity activity, Handler handler) {
    }

    public void pay(String orderNo, String subject, String body, String money) {
    }

    public void payWeiXin(String orderNo, String ip, String body, String money) {
    }
}
