package com.example.administrator.jtxcapp.helper;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

// PENDING (issue 10)
public class ShareListener implements IUiListener {
    public ShareListener(Activity activity) {
    }

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
