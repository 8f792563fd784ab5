/*
 * Lets the user choose a six-digit payment password and checks it locally. It then sends the
 * password with the user's uid to the server as a Base64-encoded JSON query parameter. The OkHttp
 * callback runs off the UI thread, so the parsed reply is stored in jsonData and handled inside
 * runOnUiThread. Only a 200 reply updates the UserBean singleton and the local copy before the
 * screen closes.
 */
package com.example.administrator.jtxcapp.Setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Activity.BaseActivity;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 设置支付密码（六位数字），保存到服务器与 UserBean
 */
public class ActivitySetPayPassword extends BaseActivity implements View.OnClickListener {
    private EditText et_setpay_password, et_setpay_password_again;
    private TextView tv_setpay_commit;
    /**
     * Written on the network callback thread and read by the UI Runnable posted right after it.
     */
    String jsonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_password);
        findViewById(R.id.view_setpay_back).setOnClickListener(this);
        et_setpay_password = (EditText) findViewById(R.id.et_setpay_password);
        et_setpay_password_again = (EditText) findViewById(R.id.et_setpay_password_again);
        tv_setpay_commit = (TextView) findViewById(R.id.tv_setpay_commit);
        tv_setpay_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_setpay_back:
                finish();
                break;
            case R.id.tv_setpay_commit:
                String password = et_setpay_password.getText().toString();
                String again = et_setpay_password_again.getText().toString();
                // Length is checked before content and before the match, so a five-character entry
                // shows the six-digit message even when both fields agree.
                if (password.length() != 6 || !Tools.isNumeric(password)) {
                    Toast.makeText(this, "请输入六位数字密码", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(again)) {
                    Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    setPayPassword(password);
                }
                break;
        }
    }

    private void setPayPassword(final String password) {
        showProgressDialog();
        // The JSON is built by concatenation: uid 7 and password 123456 give
        // {"uid":"7","pay_password":"123456"}.
        String base = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\",\"pay_password\":\"" + password + "\"}";
        String url = "http://203.0.113.10/jtxc/api.php/User/setPayPassword?paramJson=" + Base64Utils.getBase64(base)
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        // Sent as a GET with everything in the URL; the callback fires on an OkHttp worker thread.
        OkHttpManager.getInstance(this).getOnlyUIDGetHttp(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both outcomes close the progress dialog first, so a failed or unreadable reply
                // leaves no spinner.
                dismissProgressDialog();
                showToast("无法连接到服务器", ActivitySetPayPassword.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressDialog();
                // base64Parse returns null when the body is not a JSON object with a paramJson
                // field.
                jsonData = ParseData.base64Parse(response.body().string());
                Log.d("lkw", "onResponse: 设置支付密码" + jsonData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonData == null) {
                            // A null reply ends here silently; the user sees no message.
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(jsonData);
                            int code = json.optInt("code");
                            if (code == 200) {
                                // The new password is stored in the bean only after the server
                                // accepts it, and then Tools.outputUserBeanDesk saves the whole
                                // UserBean.
                                UserBean.getInstance().setPay_password(password);
                                Tools.outputUserBeanDesk(UserBean.getInstance(), ActivitySetPayPassword.this);
                                Toast.makeText(ActivitySetPayPassword.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (code == 499) {
                                Tools.token(ActivitySetPayPassword.this);
                            } else {
                                // Any other code shows the server's message and keeps the form
                                // open so the user can retry.
                                Toast.makeText(ActivitySetPayPassword.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed; the user gets no feedback.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
