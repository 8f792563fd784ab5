package com.example.administrator.jtxcapp.helper;

import android.content.Context;

// PENDING (issue 10)
public class WechatShareUtil {
    public WechatShareUtil(Context context, String inviteCode) {
    }

    public void regToWx() {
    }

    public void shareWebPageToWx() {
    }

    public void shareWebPageToPengyouQuan() {
    }
}
