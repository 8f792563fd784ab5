/*
 * Downloads an APK over HttpURLConnection into a fixed file, then launches the installer on it
 * through a FileProvider URI. The network work runs on the calling thread, and both outcomes are
 * posted back with runOnUiThread. A non-200 response or any I/O error shows a toast and skips the
 * install step.
 */
package com.example.administrator.jtxcapp.version;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的 apk 到应用的存储空间，然后打开安装界面；须在子线程调用
 */
public class DownLoadApk {

    public static void downLoadFile(String url, final Activity activity) {
        // Prefers the app-specific external directory. getExternalFilesDir returns null when
        // external storage is unavailable, so the internal files directory is the fallback.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        // Because the file name is fixed, each download overwrites the previous one.
        final File file = new File(dir, "jtxc.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts are both 10 seconds. A stall past either one raises an
            // IOException, which is handled in the catch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies up to 8 KB per read. read returns -1 at the end of the stream, which ends the
            // loop.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
        } catch (IOException e) {
            Log.d("lkw", "downLoadFile: " + e.getMessage());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The authority must match a provider declared as package name + ".fileprovider",
                // and the file's directory must be among that provider's paths. Otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // READ_URI_PERMISSION lets the installer open the content URI. NEW_TASK starts it
                // in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            }
        });
    }
}
