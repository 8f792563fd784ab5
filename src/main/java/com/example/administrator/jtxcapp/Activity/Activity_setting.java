/*
 * Runs a settings menu whose views all share one click listener that switches on the view id. The
 * back view and logout close the screen, and the other two entries open the pay-password and
 * bulletin screens. Logout clears the locally stored user data and header image through Tools and
 * then finishes.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Setting.ActivitySetPayPassword;
import com.example.administrator.jtxcapp.Utils.Tools;

/**
 * 设置：支付密码、系统公告、退出登录
 */
public class Activity_setting extends BaseActivity implements View.OnClickListener {
    private View back;
    private TextView tv_setting_paypassword, tv_setting_bulletin, tv_setting_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        back = findViewById(R.id.ac_setting_back);
        tv_setting_paypassword = (TextView) findViewById(R.id.tv_setting_paypassword);
        tv_setting_bulletin = (TextView) findViewById(R.id.tv_setting_bulletin);
        tv_setting_logout = (TextView) findViewById(R.id.tv_setting_logout);
        back.setOnClickListener(this);
        tv_setting_paypassword.setOnClickListener(this);
        tv_setting_bulletin.setOnClickListener(this);
        tv_setting_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ac_setting_back:
                finish();
                break;
            case R.id.tv_setting_paypassword://设置支付密码
                startActivity(new Intent(this, ActivitySetPayPassword.class));
                break;
            case R.id.tv_setting_bulletin://系统公告
                startActivity(new Intent(this, Activity_Bulletin.class));
                break;
            case R.id.tv_setting_logout://退出登录，回到"我的"
                // No server request is made; only the stored user and the header image are removed
                // before the screen closes.
                Tools.deleteUserBean(this);
                Tools.deleteImageHeader(this);
                finish();
                break;
        }
    }
}
