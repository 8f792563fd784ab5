package com.example.administrator.jtxcapp.version;

import android.app.Activity;

// PENDING (issue 5)
public class DownLoadApk {
    public static void downLoadFile(String url, Activity activity) {
    }
}
