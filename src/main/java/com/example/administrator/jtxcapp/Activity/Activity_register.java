/*
 * Runs a form with phone, SMS code and password; subclasses reuse the whole flow by changing path
 * and overriding onSubmitted. The code button checks the phone length, starts a 60-second
 * countdown that locks the button and requests a code. If the request fails, the countdown is
 * cancelled and the button is restored. Submit validates the three fields in order, shows the
 * progress dialog and sends the Base64 JSON to path. On code "200" it calls onSubmitted and then
 * finish on the main thread.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 注册：手机号、验证码、密码；成功后把手机号和密码交回登录界面。忘记密码界面（ActivityForget）沿用此界面
 */
public class Activity_register extends BaseActivity implements View.OnClickListener {
    private View back;
    /**
     * Protected so that subclasses can relabel the title and buttons and read the inputs.
     */
    protected EditText et_register_phone, et_register_smscode, et_register_password;
    protected TextView tv_register_title, tv_register_smscode, tv_register;
    /** 提交的接口 */
    protected String path = "User/register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        back = findViewById(R.id.ac_register_back);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_register_smscode = (EditText) findViewById(R.id.et_register_smscode);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        tv_register_title = (TextView) findViewById(R.id.tv_register_title);
        tv_register_smscode = (TextView) findViewById(R.id.tv_register_smscode);
        tv_register = (TextView) findViewById(R.id.tv_register);
        back.setOnClickListener(this);
        tv_register_smscode.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ac_register_back:
                finish();
                break;
            case R.id.tv_register_smscode://发送验证码
                final String tempPhone = et_register_phone.getText().toString();
                // Only the length is checked here, so any 11 characters pass.
                if (tempPhone.length() == 11) {
                    // The timer starts before the request, so the button is disabled from its
                    // first tick and cannot be pressed again while the request is pending.
                    timeCount.start();
                    OkHttpManager.getInstance(this).sendSmsCode("1", tempPhone, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("验证码发送失败", context);
                                    // cancel stops the ticks and also prevents onFinish, so the
                                    // label and enabled state are restored by hand here.
                                    timeCount.cancel();
                                    tv_register_smscode.setText("获取验证码");
                                    tv_register_smscode.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The response is only logged; a rejection by the server leaves the
                            // countdown running to the end.
                            String res = ParseData.base64Parse(response.body().string());
                            Log.d("lkw", "onResponse: 发送验证码获取结果 " + res);
                        }
                    });
                } else {
                    showToast("请输入正确格式的手机号码", context);
                }
                break;
            case R.id.tv_register://提交
                register();
                break;
        }
    }

    private void register() {
        final String phone = et_register_phone.getText().toString();
        final String code = et_register_smscode.getText().toString();
        final String password = et_register_password.getText().toString();
        // The checks run in order and stop at the first failure. A 10-character phone with an
        // empty code shows only the phone message.
        if (phone.length() != 11) {
            showToast("请输入正确格式的手机号码", context);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空", context);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空", context);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("code", code);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog();
        // No access_token is appended here, unlike the requests made by the other screens.
        String putUrl = "http://203.0.113.10/jtxc/api.php/" + path + "?paramJson=" + Base64Utils.getBase64(json.toString());
        OkHttpManager.getInstance(this).getOnlyUIDGetHttp(putUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both callbacks close the dialog before reporting; the dialog and toast helpers
                // post to the main thread, so calling them here is allowed.
                dismissProgressDialog();
                showToast("无法连接到服务器", context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = ParseData.base64Parse(response.body().string());
                Log.d("lkw", "onResponse: 提交结果 " + result);
                dismissProgressDialog();
                if (result == null) {
                    showToast("提交失败", context);
                    return;
                }
                try {
                    // Index 0 holds the code and index 1 the message text. The message is shown
                    // for every outcome, and only code "200" closes the screen.
                    final String[] message = ParseData.getInstance().parseRegisterData(result);
                    showToast(message[1], context);
                    if (message[0].equals("200")) {
                        // onSubmitted runs before finish, so the result it sets is in place when
                        // the screen closes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSubmitted(phone, password);
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 注册成功：把手机号和密码交回登录界面 */
    protected void onSubmitted(String phone, String password) {
        Intent intent = new Intent();
        intent.putExtra("userName", phone);
        intent.putExtra("password", password);
        // Result code 1 with the extras "userName" and "password" is what the calling screen
        // receives. It only arrives because setResult precedes finish.
        setResult(1, intent);
    }

    /*计时器*/
    TimeCount timeCount = new TimeCount(60000, 1000);

    /**
     * With 60000 ms and 1000 ms ticks the label counts down one second at a time; the integer
     * division turns 59998 ms into 59.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs only when the full countdown ends, not after cancel.
            tv_register_smscode.setText("获取验证码");
            tv_register_smscode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_register_smscode.setEnabled(false);
            tv_register_smscode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
