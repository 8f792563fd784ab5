/*
 * Shows one order passed in through the intent, lets the user pick a star rating and type a
 * comment, and sends both to the server. onCreate reads the order, fills the header and wires the
 * two buttons, and the commit button drives commitPingjia. commitPingjia packs the user id, order
 * sub_id, rating and text into JSON and sends it, Base64-encoded, in the paramJson query parameter
 * together with the access token. The reply is handled inside runOnUiThread: 200 shows the server
 * message and closes the screen, 499 goes to Tools.token, and any other code only shows the
 * message.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Beans.Odres;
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
 * 评价订单：订单列表中“待评价”的订单（extra "oders"），打星并写评语后提交给服务器
 */
public class Activity_oders_Pingjia extends BaseActivity {

    /**
     * Set once in onCreate from the Serializable extra "oders"; commitPingjia later reads its
     * sub_id, so this screen expects that extra to be present.
     */
    private Odres odres;
    private TextView tv_pingjia_back, tv_pingjia_mname, tv_pingjia_project;
    private RatingBar rb_pingjia;
    private EditText et_pingjia_content;
    private Button btn_pingjia_commit;
    OkHttpManager okHttpManager = OkHttpManager.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oders_pingjia);
        odres = (Odres) getIntent().getSerializableExtra("oders");
        tv_pingjia_back = (TextView) findViewById(R.id.tv_pingjia_back);
        tv_pingjia_mname = (TextView) findViewById(R.id.tv_pingjia_mname);
        tv_pingjia_project = (TextView) findViewById(R.id.tv_pingjia_project);
        rb_pingjia = (RatingBar) findViewById(R.id.rb_pingjia);
        et_pingjia_content = (EditText) findViewById(R.id.et_pingjia_content);
        btn_pingjia_commit = (Button) findViewById(R.id.btn_pingjia_commit);
        tv_pingjia_mname.setText(odres.getMname());
        // Joins the sub class and sub order as class(order); for example, class "wash" with order
        // "2" shows as wash(2).
        tv_pingjia_project.setText(odres.getSub_class() + "(" + odres.getSub_order() + ")");
        tv_pingjia_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_pingjia_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitPingjia();
            }
        });
    }

    private void commitPingjia() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserBean.getInstance().getUID());
            json.put("sub_id", odres.getSub_id());
            // The cast drops any half star, so a rating of 3.5 is sent as "3". The grade goes out
            // as a string, not a number.
            json.put("grade", String.valueOf((int) rb_pingjia.getRating()));
            json.put("content", et_pingjia_content.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request carries its data only as this Base64 text in paramJson, with the access
        // token appended as a second query parameter.
        String param = Base64Utils.getBase64(json.toString());
        String url = "http://203.0.113.10/jtxc/api.php/Order/pingjia?paramJson=" + param + "&access_token=" + UserBean.getInstance().getAccess_token();
        // The callbacks may arrive off the main thread, so both of them move their Toast and
        // finish calls into runOnUiThread.
        okHttpManager.getOnlyUIDGetHttp(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("lkw", "onFailure: 评价失败" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_oders_Pingjia.this, "无法连接到服务器", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null result from base64Parse is shown below with the same connection message
                // as a network failure.
                final String result = ParseData.base64Parse(response.body().string());
                Log.d("lkw", "onResponse: 评价返回数据" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Toast.makeText(Activity_oders_Pingjia.this, "无法连接到服务器", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt gives 0 when "code" is missing, and optString gives "". That
                            // case falls to the last branch and shows an empty message.
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            if (code == 200) {
                                Toast.makeText(Activity_oders_Pingjia.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (code == 499) {
                                // A 499 is handed to Tools.token with this activity, and this
                                // screen is left open.
                                Tools.token(Activity_oders_Pingjia.this);
                            } else {
                                Toast.makeText(Activity_oders_Pingjia.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
