/*
 * Sends the Alipay account and name to the server's bind_account_ali endpoint. The confirm button
 * first checks that both fields are filled in. It then builds a JSON body with the user's uid and
 * Base64-encodes it into the paramJson query, alongside the access token. The GET request runs on
 * a new thread. The response body is decoded by ParseData.base64Parse and handled through
 * runOnUiThread: code "499" goes to Tools.token, and any other code shows the server's message,
 * with "200" also closing the screen.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑提现账号：支付宝账号和姓名，保存到服务器
 */
public class ActivityBianJiZhangHao extends BaseActivity implements View.OnClickListener {
    private View view_bianji_back;
    private EditText et_bianji_zhanghao;
    private EditText et_bianji_name;
    private TextView tv_bianji_sure;
    /**
     * Holds the decoded response body; it is written in onResponse and read by the runnable posted
     * to the UI thread.
     */
    String json_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bian_ji_zhang_hao);
        view_bianji_back = findViewById(R.id.view_bianji_back);
        et_bianji_zhanghao = (EditText) findViewById(R.id.et_bianji_zhanghao);
        et_bianji_name = (EditText) findViewById(R.id.et_bianji_name);
        tv_bianji_sure = (TextView) findViewById(R.id.tv_bianji_sure);
        view_bianji_back.setOnClickListener(this);
        tv_bianji_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_bianji_back:
                finish();
                break;
            case R.id.tv_bianji_sure:
                String zhanghao = et_bianji_zhanghao.getText().toString().trim();
                String name = et_bianji_name.getText().toString().trim();
                // Both values are trimmed first, so a field holding only spaces counts as empty
                // and no request is sent.
                if (zhanghao.equals("") || name.equals("")) {
                    showToast("请填写支付宝账号和姓名", this);
                } else {
                    bindZhangHaoHttp(zhanghao, name);
                }
                break;
        }
    }

    //保存支付宝账号
    private void bindZhangHaoHttp(String zhanghao, String name) {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", UserBean.getInstance().getUID());
            param.put("u_account_ali", zhanghao);
            param.put("u_account_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url = "http://203.0.113.10/jtxc/api.php/User/bind_account_ali?paramJson="
                + Base64Utils.getBase64(param.toString())
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        // The request is started off the UI thread; every view and toast change in the response
        // path is posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(ActivityBianJiZhangHao.this).getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("无法连接到服务器", ActivityBianJiZhangHao.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is decoded before JSON parsing; parsing the raw body directly
                        // would fail because the server's reply is encoded.
                        json_str = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 绑定支付宝" + json_str);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(json_str);
                                    String code = jsonObject.optString("code");
                                    // "499" is handed to Tools.token and no message toast is shown
                                    // for it.
                                    if (code.equals("499")) {
                                        Tools.token(ActivityBianJiZhangHao.this);
                                    } else {
                                        // Every non-499 reply shows the server's message, but only
                                        // "200" closes the screen, so after a failure the user can
                                        // correct the fields and try again.
                                        showToast(jsonObject.optString("message"), ActivityBianJiZhangHao.this);
                                        if (code.equals("200")) {
                                            finish();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
