package com.example.administrator.jtxcapp.TuijianRen;

import com.example.administrator.jtxcapp.Activity.BaseActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 推荐的人：列出用我的推荐码注册的用户
 */
public class Activity_tuijianren extends BaseActivity implements View.OnClickListener {
    private View back;
    private ListView lv_tuijianren;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> list = new ArrayList<>();
    private String json_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijianren);
        back = findViewById(R.id.ac_tuijianren_back);
        lv_tuijianren = (ListView) findViewById(R.id.lv_tuijianren);
        lv_tuijianren.setEmptyView(findViewById(R.id.tv_tuijianren_empty));
        adapter = new SimpleAdapter(this, list, R.layout.item_tuijianren, new String[]{"title", "detal"},
                new int[]{R.id.tv_item_tuijianren_title, R.id.tv_item_tuijianren_detal});
        lv_tuijianren.setAdapter(adapter);
        back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTuijianren();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_tuijianren_back:
                finish();
                break;
        }
    }

    private void getTuijianren() {
        showProgressDialog();
        final OkHttpManager ok = OkHttpManager.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}";
                String param = Base64Utils.getBase64(base);
                String url = "http://203.0.113.10/jtxc/api.php/User/my_tuijian?paramJson=" + param + "&access_token=" + UserBean.getInstance().getAccess_token();
                ok.getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        showToast("无法连接到服务器", Activity_tuijianren.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressDialog();
                        json_data = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 推荐的人" + json_data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(json_data);
                                    String code = json.optString("code");
                                    if (code.equals("200")) {
                                        JSONArray data = json.getJSONArray("data");
                                        list.clear();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject user = data.optJSONObject(i);
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("title", user.optString("show_name"));
                                            //手机号中间四位显示为*
                                            map.put("detal", "手机号：" + Tools.getphoneNumber(user.optString("phone")));
                                            list.add(map);
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else if (code.equals("499")) {
                                        Tools.token(Activity_tuijianren.this);
                                    } else {
                                        Toast.makeText(Activity_tuijianren.this, json.optString("message"), Toast.LENGTH_SHORT).show();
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
