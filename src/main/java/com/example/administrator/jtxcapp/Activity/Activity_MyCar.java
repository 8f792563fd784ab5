/*
 * Lists the user's cars and reloads them from the server each time the screen resumes, so coming
 * back from Activity_addCar shows a newly added car. getAiche sends the uid as Base64 JSON
 * together with the access token, then decodes the reply with ParseData.base64Parse into
 * json_data. It then switches to the UI thread to rebuild list, the backing data of the
 * SimpleAdapter. Code "200" fills the list, "499" is handed to Tools.token, and any other code
 * toasts the server message.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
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
 * 我的爱车：列出用户的车辆，可以添加车辆
 */
public class Activity_MyCar extends BaseActivity implements View.OnClickListener {
    private View back;
    private TextView tv_mycar_add;
    private ListView lv_mycar;
    private SimpleAdapter adapter;
    /**
     * This list is shared with the adapter. It is changed in place and never reassigned, so
     * notifyDataSetChanged picks up the new rows.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Written on the callback thread, then read inside the Runnable posted to the UI thread.
     */
    private String json_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        back = findViewById(R.id.ac_mycar_back);
        tv_mycar_add = (TextView) findViewById(R.id.tv_mycar_add);
        lv_mycar = (ListView) findViewById(R.id.lv_mycar);
        // Shown in place of the list while list has no rows, including after a reply whose data
        // array is empty.
        lv_mycar.setEmptyView(findViewById(R.id.tv_mycar_empty));
        // Each map's "title" and "detal" values are bound to the two TextViews of item_my_car, in
        // the same order as the arrays.
        adapter = new SimpleAdapter(this, list, R.layout.item_my_car, new String[]{"title", "detal"},
                new int[]{R.id.tv_item_mycar_title, R.id.tv_item_mycar_detal});
        lv_mycar.setAdapter(adapter);
        back.setOnClickListener(this);
        tv_mycar_add.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次回到这个界面（包括添加车辆之后）都重新获取车辆
        getAiche();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_mycar_back:
                finish();
                break;
            case R.id.tv_mycar_add:
                startActivity(new Intent(Activity_MyCar.this, Activity_addCar.class));
                break;
        }
    }

    private void getAiche() {
        showProgressDialog();
        final OkHttpManager ok = OkHttpManager.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The uid is concatenated into JSON by hand, so it is always sent as a string
                // value.
                String base = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}";
                String param = Base64Utils.getBase64(base);
                String url = "http://203.0.113.10/jtxc/api.php/Car/my_car?paramJson=" + param + "&access_token=" + UserBean.getInstance().getAccess_token();
                ok.getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        showToast("无法连接到服务器", Activity_MyCar.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressDialog();
                        json_data = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 我的爱车" + json_data);
                        // The rows are rebuilt on the UI thread because the adapter and the list
                        // behind it must only change where the ListView reads them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(json_data);
                                    String code = json.optString("code");
                                    if (code.equals("200")) {
                                        // getJSONArray throws when "data" is missing or is not an
                                        // array. The JSONException is caught below, and the old
                                        // rows stay on screen.
                                        JSONArray data = json.getJSONArray("data");
                                        // Cleared before refilling, so each resume replaces the
                                        // rows instead of appending duplicates.
                                        list.clear();
                                        for (int i = 0; i < data.length(); i++) {
                                            // An element that is not an object gives null here.
                                            // The NullPointerException that follows is caught
                                            // below, which ends the loop.
                                            JSONObject car = data.optJSONObject(i);
                                            Map<String, Object> map = new HashMap<>();
                                            // Example: Plate_num "P1", Brand "B" and Model "M"
                                            // give the title "P1  B M", with two spaces after the
                                            // plate. optString turns missing keys into empty
                                            // strings.
                                            map.put("title", car.optString("Plate_num") + "  " + car.optString("Brand") + " " + car.optString("Model"));
                                            // This builds a three-line detail: VIN, engine number
                                            // and registration date, joined by newlines.
                                            map.put("detal", "车架号：" + car.optString("VIN_NO") + "\n发动机号：" + car.optString("Engine_No")
                                                    + "\n注册日期：" + car.optString("Regdate"));
                                            list.add(map);
                                        }
                                        // Called only after the whole array has been copied, so
                                        // the ListView redraws once per reply.
                                        adapter.notifyDataSetChanged();
                                    } else if (code.equals("499")) {
                                        Tools.token(Activity_MyCar.this);
                                    } else {
                                        Toast.makeText(Activity_MyCar.this, json.optString("message"), Toast.LENGTH_SHORT).show();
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
