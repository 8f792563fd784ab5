package com.example.administrator.jtxcapp.Utils;

import android.content.Context;

// PENDING (issue 10)
public class ScoreUtils {
    public static void launchAppDetail(String appPkg, String marketPkg, Context context) {
    }
}
