/*
 * Receives the outcome of a Tencent share call and shows a short toast for each of the three
 * outcomes. The activity given to the constructor serves as the toast's context.
 */
package com.example.administrator.jtxcapp.helper;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ、QQ空间分享的结果：成功、失败、取消都提示用户
 */
public class ShareListener implements IUiListener {
    private Activity activity;

    public ShareListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError error) {
        // The error message is appended as is. A null message makes the toast read "分享失败：null".
        Toast.makeText(activity, "分享失败：" + error.errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(activity, "分享已取消", Toast.LENGTH_SHORT).show();
    }
}
