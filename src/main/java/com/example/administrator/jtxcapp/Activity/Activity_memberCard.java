/*
 * Shows the user's membership card type and balance, taken from the data of the wallet endpoint,
 * and opens ActivityBuyMemberCard on request. The query runs again in every onResume, so returning
 * from the purchase screen refreshes both values. No progress dialog is shown while the request
 * runs.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
 * 我的会员卡：卡的类型和余额（服务器），购买会员卡
 */
public class Activity_memberCard extends BaseActivity implements View.OnClickListener {
    private View view_membercard_back;
    private TextView tv_membercard_type;
    private TextView tv_membercard_money;
    private TextView tv_membercard_buy;
    /**
     * Package-private. It is written on the callback thread and read in the UI Runnable.
     */
    String json_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card);
        view_membercard_back = findViewById(R.id.view_membercard_back);
        tv_membercard_type = (TextView) findViewById(R.id.tv_membercard_type);
        tv_membercard_money = (TextView) findViewById(R.id.tv_membercard_money);
        tv_membercard_buy = (TextView) findViewById(R.id.tv_membercard_buy);
        view_membercard_back.setOnClickListener(this);
        tv_membercard_buy.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume so it also covers the first show, right after onCreate.
        getMemberCardHttp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_membercard_back:
                finish();
                break;
            case R.id.tv_membercard_buy:
                //购买会员卡
                startActivity(new Intent(this, ActivityBuyMemberCard.class));
                break;
        }
    }

    //查询会员卡（钱包数据中的会员卡类型和余额）
    private void getMemberCardHttp() {
        // The wallet endpoint is queried with only the uid, and the screen uses just two fields of
        // its data.
        final String url = "http://203.0.113.10/jtxc/api.php/Wallet/wallet?paramJson="
                + Base64Utils.getBase64("{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}")
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(Activity_memberCard.this).getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure shows only a toast; there is no dialog to dismiss, and the two
                        // views keep their previous text.
                        showToast("无法连接到服务器", Activity_memberCard.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        json_str = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 会员卡" + json_str);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(json_str);
                                    String code = jsonObject.optString("code");
                                    // Codes other than "499" and "200" leave the screen unchanged
                                    // and show no message.
                                    if (code.equals("499")) {
                                        Tools.token(Activity_memberCard.this);
                                    } else if (code.equals("200")) {
                                        // getJSONObject throws when "data" is missing or is not an
                                        // object. Only JSONException is caught in this handler.
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        String vip_name = data.optString("vip_name");
                                        // optString returns "" for a missing key, so a missing
                                        // vip_name also shows "未开通会员卡".
                                        if (vip_name.isEmpty()) {
                                            tv_membercard_type.setText("未开通会员卡");
                                        } else {
                                            tv_membercard_type.setText(vip_name);
                                        }
                                        // A missing vip_money gives an empty string, which shows
                                        // as just "元".
                                        tv_membercard_money.setText(data.optString("vip_money") + "元");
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
