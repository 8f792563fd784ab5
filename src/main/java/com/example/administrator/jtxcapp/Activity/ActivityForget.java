/*
 * Reuses Activity_register's screen and submit flow for a password reset, switching the request
 * path to User/forget and changing the title, password hint and button text. onSubmitted is
 * overridden to do nothing.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;

/**
 * 忘记密码：手机号、验证码、新密码，由服务器修改密码（界面与注册相同）
 */
public class ActivityForget extends Activity_register {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = "User/forget";
        tv_register_title.setText("忘记密码");
        et_register_password.setHint("请输入新密码");
        tv_register.setText("确定");
    }

    @Override
    protected void onSubmitted(String phone, String password) {
    }
}
