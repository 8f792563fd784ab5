/*
 * Sends the user's feedback text with the uid as Base64 JSON plus the access token, after refusing
 * blank input. For any parsed reply the server message is toasted. Then code "200" closes the
 * screen and "499" is handed to Tools.token, while other codes keep the text so it can be sent
 * again. A connection failure only shows a toast.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.text.TextUtils;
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
 * 意见反馈：把用户写的意见交给服务器
 */
public class Activity_feedBack extends BaseActivity implements View.OnClickListener {
    private View back;
    private TextView tv_feedback_commit;
    private EditText et_feedback_content;
    /**
     * Written on the callback thread and read in the Runnable posted to the UI thread.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        back = findViewById(R.id.ac_feedback_back);
        tv_feedback_commit = (TextView) findViewById(R.id.tv_feedback_commit);
        et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
        back.setOnClickListener(this);
        tv_feedback_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_feedback_back:
                finish();
                break;
            case R.id.tv_feedback_commit:
                // Trimming is used only for this check. "   " is rejected, but " ok " is sent with
                // its spaces, because commit receives the untrimmed text.
                if (TextUtils.isEmpty(et_feedback_content.getText().toString().trim())) {
                    Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    commit(et_feedback_content.getText().toString());
                }
                break;
        }
    }

    private void commit(String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserBean.getInstance().getUID());
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built on the UI thread and captured as final for the worker thread. The
        // content travels inside the Base64 JSON, not as its own query parameter.
        final String url = "http://203.0.113.10/jtxc/api.php/User/feedback?paramJson=" + Base64Utils.getBase64(json.toString())
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        // Dismissed in both callbacks, whether the call fails or returns.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(Activity_feedBack.this).getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        showToast("无法连接到服务器", Activity_feedBack.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressDialog();
                        // The body is read off the UI thread. Only the decoded string crosses over
                        // to the UI Runnable.
                        result = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 意见反馈" + result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String code = json.optString("code");
                                    // Shown before the code is checked, so every parsed reply
                                    // shows its message, whatever the code.
                                    Toast.makeText(Activity_feedBack.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                    if (code.equals("200")) {
                                        // A failed submit keeps the screen open with the typed
                                        // text intact.
                                        finish();
                                    } else if (code.equals("499")) {
                                        Tools.token(Activity_feedBack.this);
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
