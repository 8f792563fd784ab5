/*
 * Loads the user's mailing address into an input when the screen is created, and saves the edited
 * text when the confirm view is tapped. getAdress and saveAdress only build a URL that carries
 * Base64 JSON with the uid plus the access token, then both call request; its save flag decides
 * what a "200" reply does. Code "499" goes to Tools.token, and any other code toasts the server
 * message.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * 邮寄地址：显示并保存用户的邮寄地址
 */
public class Activity_mailAdress extends BaseActivity implements View.OnClickListener {
    private View back;
    private TextView tv_mail_sure;
    private EditText et_mail_adress;
    /**
     * Written on the callback thread and read in the Runnable posted to the UI thread.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_adress);
        back = findViewById(R.id.ac_mail_back);
        tv_mail_sure = (TextView) findViewById(R.id.tv_mail_sure);
        et_mail_adress = (EditText) findViewById(R.id.et_mail_adress);
        back.setOnClickListener(this);
        tv_mail_sure.setOnClickListener(this);
        // The fetch runs once per creation, not on resume, so text typed before pausing is not
        // overwritten when the screen comes back.
        getAdress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_mail_back:
                finish();
                break;
            case R.id.tv_mail_sure:
                saveAdress();
                break;
        }
    }

    //获取邮寄地址
    private void getAdress() {
        // The uid is concatenated into JSON by hand, so it is sent as a string value.
        String json = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}";
        final String url = "http://203.0.113.10/jtxc/api.php/User/address?paramJson=" + Base64Utils.getBase64(json)
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        request(url, false);
    }

    //保存邮寄地址
    private void saveAdress() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserBean.getInstance().getUID());
            // The text is saved as typed, with no empty or trim check, so an empty field sends an
            // empty address.
            json.put("address", et_mail_adress.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url = "http://203.0.113.10/jtxc/api.php/User/save_address?paramJson=" + Base64Utils.getBase64(json.toString())
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        request(url, true);
    }

    /**
     * @param save true 为保存地址，成功后提示并关闭；false 为获取地址，显示在输入框中
     */
    private void request(final String url, final boolean save) {
        // Dismissed in both callbacks, whichever request this is.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(Activity_mailAdress.this).getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        showToast("无法连接到服务器", Activity_mailAdress.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressDialog();
                        result = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 邮寄地址" + result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String code = json.optString("code");
                                    if (code.equals("200")) {
                                        // save is captured as final, so each reply is handled by
                                        // the flag of the request that produced it.
                                        if (save) {
                                            Toast.makeText(Activity_mailAdress.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            // getJSONObject throws when "data" is missing or is
                                            // not an object; the JSONException is caught and the
                                            // input keeps its text. A missing "address" key sets
                                            // an empty string.
                                            et_mail_adress.setText(json.getJSONObject("data").optString("address"));
                                        }
                                    } else if (code.equals("499")) {
                                        Tools.token(Activity_mailAdress.this);
                                    } else {
                                        // The same message toast covers a failed load and a failed
                                        // save.
                                        Toast.makeText(Activity_mailAdress.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException | NullPointerException e) {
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
