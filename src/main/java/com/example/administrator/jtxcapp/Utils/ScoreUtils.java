package com.example.administrator.jtxcapp.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 打开应用商店中本应用的详情页（给应用评分）
 */
public class ScoreUtils {
    /**
     * @param appPkg    应用的包名
     * @param marketPkg 应用商店的包名，为空时由系统选择商店
     */
    public static void launchAppDetail(String appPkg, String marketPkg, Context context) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // NEW_TASK lets the call start the activity when the context passed in is not an
            // Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
