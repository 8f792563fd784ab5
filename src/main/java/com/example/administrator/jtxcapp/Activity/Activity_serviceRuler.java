/*
 * Shows the fixed service-terms layout without a title bar and closes when its back view is
 * tapped.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.administrator.jtxcapp.R;

/**
 * 服务条款
 */
public class Activity_serviceRuler extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service_ruler);
        findViewById(R.id.ac_serviceRuler_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
