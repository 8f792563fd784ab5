package com.example.administrator.jtxcapp.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// PENDING (issue 10)
public class RoundImageView extends ImageView {
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
