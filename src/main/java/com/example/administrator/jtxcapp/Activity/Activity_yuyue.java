/*
 * Lists the user's bookings in a SimpleAdapter and reloads them from path each time the screen
 * resumes. getYuyue sends the uid as Base64 JSON with the access token, and on code "200" replaces
 * every row with one map per element of data, built by row. Subclasses reuse the flow by changing
 * path, the title view and row. setEmptyView shows tv_yuyue_empty whenever the list has no rows.
 */
package com.example.administrator.jtxcapp.Activity;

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
 * 我的预约：列出用户在商家那里的预约。推荐的人（Activity_tuijianren）沿用此界面
 */
public class Activity_yuyue extends BaseActivity implements View.OnClickListener {
    private View back;
    private ListView lv_yuyue;
    /**
     * Protected so that a subclass can set its own title and empty text.
     */
    protected TextView tv_yuyue_title, tv_yuyue_empty;
    /** 列表的接口 */
    protected String path = "User/my_yuyue";
    private SimpleAdapter adapter;
    /**
     * Shared with the adapter, so it is cleared and refilled only on the main thread, followed by
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Written on the callback thread and read inside runOnUiThread; it holds the latest decoded
     * response.
     */
    private String json_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyue);
        back = findViewById(R.id.ac_yuyue_back);
        lv_yuyue = (ListView) findViewById(R.id.lv_yuyue);
        tv_yuyue_title = (TextView) findViewById(R.id.tv_yuyue_title);
        tv_yuyue_empty = (TextView) findViewById(R.id.tv_yuyue_empty);
        lv_yuyue.setEmptyView(tv_yuyue_empty);
        // The "title" and "detal" keys of each map fill the two text views of item_yuyue in that
        // order.
        adapter = new SimpleAdapter(this, list, R.layout.item_yuyue, new String[]{"title", "detal"},
                new int[]{R.id.tv_item_yuyue_title, R.id.tv_item_yuyue_detal});
        lv_yuyue.setAdapter(adapter);
        back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload happens on every resume, so coming back from another screen refreshes the
        // list and shows the progress dialog again.
        getYuyue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_yuyue_back:
                finish();
                break;
        }
    }

    private void getYuyue() {
        showProgressDialog();
        final OkHttpManager ok = OkHttpManager.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The JSON is built by string concatenation; a UID of 42 gives {"uid":"42"}.
                String base = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}";
                String param = Base64Utils.getBase64(base);
                String url = "http://203.0.113.10/jtxc/api.php/" + path + "?paramJson=" + param + "&access_token=" + UserBean.getInstance().getAccess_token();
                ok.getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        showToast("无法连接到服务器", context);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressDialog();
                        json_data = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: " + path + json_data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(json_data);
                                    String code = json.optString("code");
                                    if (code.equals("200")) {
                                        // getJSONArray throws before the clear if data is missing,
                                        // so the old rows stay and the error is only logged.
                                        JSONArray data = json.getJSONArray("data");
                                        // Clearing first makes a reload replace the rows instead
                                        // of appending to them; non-200 replies keep the old rows.
                                        list.clear();
                                        for (int i = 0; i < data.length(); i++) {
                                            list.add(row(data.optJSONObject(i)));
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else if (code.equals("499")) {
                                        Tools.token(Activity_yuyue.this);
                                    } else {
                                        Toast.makeText(Activity_yuyue.this, json.optString("message"), Toast.LENGTH_SHORT).show();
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

    /** 一行的标题和详情 */
    protected Map<String, Object> row(JSONObject yuyue) {
        Map<String, Object> map = new HashMap<>();
        // The name and service are joined by two spaces. Missing keys come out as empty strings.
        map.put("title", yuyue.optString("mname") + "  " + yuyue.optString("service"));
        map.put("detal", "预约时间：" + yuyue.optString("date") + "\n车牌号：" + yuyue.optString("car_num")
                + "\n地址：" + yuyue.optString("m_address") + "\n电话：" + yuyue.optString("mtel"));
        return map;
    }
}
