/*
 * Displays a fixed explanatory layout about earning points; the back view only finishes the
 * activity, and nothing is loaded or saved.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.view.View;

import com.example.administrator.jtxcapp.R;

/**
 * 如何获取积分：说明文字
 */
public class ActivityHowToGetPoints extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_get_points);
        findViewById(R.id.view_getpoints_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
