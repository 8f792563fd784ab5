package com.example.administrator.jtxcapp.Activity;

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
 * 忘记密码：手机号、验证码、新密码，由服务器修改密码
 */
public class ActivityForget extends BaseActivity implements View.OnClickListener {
    private View back;
    private EditText et_forget_phone, et_forget_smscode, et_forget_password;
    private TextView tv_forget_smscode, tv_forget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget);
        back = findViewById(R.id.ac_forget_back);
        et_forget_phone = (EditText) findViewById(R.id.et_forget_phone);
        et_forget_smscode = (EditText) findViewById(R.id.et_forget_smscode);
        et_forget_password = (EditText) findViewById(R.id.et_forget_password);
        tv_forget_smscode = (TextView) findViewById(R.id.tv_forget_smscode);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        back.setOnClickListener(this);
        tv_forget_smscode.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ac_forget_back:
                finish();
                break;
            case R.id.tv_forget_smscode://发送验证码
                final String tempPhone = et_forget_phone.getText().toString();
                if (tempPhone.length() == 11) {
                    timeCount.start();
                    OkHttpManager.getInstance(this).sample("1", tempPhone, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("验证码发送失败", ActivityForget.this);
                                    timeCount.cancel();
                                    tv_forget_smscode.setText("获取验证码");
                                    tv_forget_smscode.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String res = ParseData.base64Parse(response.body().string());
                            Log.d("lkw", "onResponse: 忘记密码界面发送验证码获取结果 " + res);
                        }
                    });
                } else {
                    showToast("请输入正确格式的手机号码", ActivityForget.this);
                }
                break;
            case R.id.tv_forget://确定
                forget();
                break;
        }
    }

    private void forget() {
        final String phone = et_forget_phone.getText().toString();
        final String code = et_forget_smscode.getText().toString();
        final String password = et_forget_password.getText().toString();
        if (phone.length() != 11) {
            showToast("请输入正确格式的手机号码", ActivityForget.this);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空", ActivityForget.this);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("新密码不能为空", ActivityForget.this);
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
        String putUrl = "http://203.0.113.10/jtxc/api.php/User/forget?paramJson=" + Base64Utils.getBase64(json.toString());
        OkHttpManager.getInstance(this).getOnlyUIDGetHttp(putUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                showToast("无法连接到服务器", ActivityForget.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = ParseData.base64Parse(response.body().string());
                Log.d("lkw", "onResponse: 修改密码结果 " + result);
                dismissProgressDialog();
                if (result == null) {
                    showToast("修改失败", ActivityForget.this);
                    return;
                }
                try {
                    final String[] message = ParseData.getInstance().parseRegisterData(result);
                    showToast(message[1], ActivityForget.this);
                    if (message[0].equals("200")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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

    /*计时器*/
    TimeCount timeCount = new TimeCount(60000, 1000);

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_forget_smscode.setText("获取验证码");
            tv_forget_smscode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_forget_smscode.setEnabled(false);
            tv_forget_smscode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
