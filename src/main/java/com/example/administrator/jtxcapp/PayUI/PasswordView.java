package com.example.administrator.jtxcapp.PayUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

// PENDING (issue 7)
public class PasswordView extends LinearLayout {
    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getStrPassword() {
        return "";
    }

    public ImageView getCancelImageView() {
        return null;
    }

    public void setOnFinishInput(OnPasswordInputFinish pass) {
    }
}
