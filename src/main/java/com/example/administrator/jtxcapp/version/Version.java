/*
 * Reads the app's own versionCode and versionName from PackageManager, returning 0 or an empty
 * string if the package is not found. It also holds the static process-wide flag firstToWel, which
 * starts at 1.
 */
package com.example.administrator.jtxcapp.version;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装版本的信息；firstToWel 为 1 表示引导页还没有显示过
 */
public class Version {

    /**
     * The flag is static and kept only in memory, so it goes back to 1 whenever the process
     * restarts.
     */
    public static int firstToWel = 1;

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
