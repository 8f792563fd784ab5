/*
 * A menu screen with two entries. The insurance entry opens ActivityLijitoubao, and the
 * announcement entry opens Activity_Bulletin. The back view finishes the screen, and neither
 * target receives any extras.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.jtxcapp.R;

/**
 * 发现：服务列表（车险、公告）
 */
public class Activity_find extends BaseActivity {
    /**
     * These are kept as fields only to attach click listeners; their text is never changed here.
     */
    private TextView tv_find_chexian, tv_find_gonggao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        findViewById(R.id.ac_find_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_find_chexian = (TextView) findViewById(R.id.tv_find_chexian);
        tv_find_chexian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Activity_find.this, ActivityLijitoubao.class));
            }
        });
        tv_find_gonggao = (TextView) findViewById(R.id.tv_find_gonggao);
        tv_find_gonggao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Activity_find.this, Activity_Bulletin.class));
            }
        });
    }
}
