/*
 * Gives every screen the same helpers: a stored context, toasts that work from any thread, one
 * progress dialog per activity and a network check. The dialog helpers post to the UI thread, so
 * network callbacks can call them directly.
 */
package com.example.administrator.jtxcapp.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * 所有界面的父类：提示、进度框、网络检测
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    public Context context;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * 显示提示，任何线程都可以调用（网络回调也会调用）
     */
    public static void showToast(final String msg, final Context context) {
        // Posting to the main looper lets background callbacks show toasts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once, cannot be cancelled by the user, and is reused by
                // every later show.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setMessage("加载中...");
                    progressDialog.setCancelable(false);
                }
                // Skips showing while the activity is finishing, since a dialog cannot be shown on
                // a closing window.
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling this before any show, or twice in a row, does nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the state directly on the caller's thread, without posting.
     */
    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        // Besides returning false, a missing or disconnected network shows a toast as a side
        // effect.
        showToast("无法连接到服务器", context);
        return false;
    }
}
