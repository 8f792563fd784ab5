/*
 * Collects six car fields, refuses to send until all are non-empty, then submits them with the uid
 * as Base64 JSON plus the access token. The reply is decoded with ParseData.base64Parse, and for
 * any parsed reply the server message is toasted. Code "200" closes the screen and "499" is handed
 * to Tools.token; any other code leaves the form open for another try.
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
 * 添加车辆：品牌、车牌号、车架号、发动机号、车型、注册日期
 */
public class Activity_addCar extends BaseActivity implements View.OnClickListener {
    private View back;
    private TextView tv_addcar_sure;
    private EditText et_addcar_brand;
    private EditText et_addcar_plate;
    private EditText et_addcar_vin;
    private EditText et_addcar_engine;
    private EditText et_addcar_model;
    private EditText et_addcar_regdate;
    /**
     * Set on the callback thread, then read in the Runnable posted to the UI thread.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        back = findViewById(R.id.ac_addcar_back);
        tv_addcar_sure = (TextView) findViewById(R.id.tv_addcar_sure);
        et_addcar_brand = (EditText) findViewById(R.id.et_addcar_brand);
        et_addcar_plate = (EditText) findViewById(R.id.et_addcar_plate);
        et_addcar_vin = (EditText) findViewById(R.id.et_addcar_vin);
        et_addcar_engine = (EditText) findViewById(R.id.et_addcar_engine);
        et_addcar_model = (EditText) findViewById(R.id.et_addcar_model);
        et_addcar_regdate = (EditText) findViewById(R.id.et_addcar_regdate);
        back.setOnClickListener(this);
        tv_addcar_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_addcar_back:
                finish();
                break;
            case R.id.tv_addcar_sure:
                // A field holding only spaces counts as filled, because the text is not trimmed
                // before this check. The registration date is free text, and its format is not
                // checked.
                if (TextUtils.isEmpty(et_addcar_brand.getText()) || TextUtils.isEmpty(et_addcar_plate.getText())
                        || TextUtils.isEmpty(et_addcar_vin.getText()) || TextUtils.isEmpty(et_addcar_engine.getText())
                        || TextUtils.isEmpty(et_addcar_model.getText()) || TextUtils.isEmpty(et_addcar_regdate.getText())) {
                    Toast.makeText(this, "请将车辆信息填写完整", Toast.LENGTH_SHORT).show();
                } else {
                    addCar();
                }
                break;
        }
    }

    private void addCar() {
        // Declared final so the worker thread can read it. Its keys are the same ones
        // Activity_MyCar reads back when it lists cars.
        final JSONObject json = new JSONObject();
        try {
            // The uid is put as whatever type UserBean returns, so it is serialized with that
            // type.
            json.put("uid", UserBean.getInstance().getUID());
            json.put("Brand", et_addcar_brand.getText().toString());
            json.put("Plate_num", et_addcar_plate.getText().toString());
            json.put("VIN_NO", et_addcar_vin.getText().toString());
            json.put("Engine_No", et_addcar_engine.getText().toString());
            json.put("Model", et_addcar_model.getText().toString());
            json.put("Regdate", et_addcar_regdate.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dismissed in both callbacks, on a connection failure and on any response.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The JSON is built on the UI thread before the thread starts. Only the URL
                // assembly and the call happen on the worker.
                String url = "http://203.0.113.10/jtxc/api.php/Car/add_car?paramJson=" + Base64Utils.getBase64(json.toString())
                        + "&access_token=" + UserBean.getInstance().getAccess_token();
                OkHttpManager.getInstance(Activity_addCar.this).getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        showToast("无法连接到服务器", Activity_addCar.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressDialog();
                        // The raw body is read here, off the UI thread, and only the decoded
                        // string is passed on to the UI Runnable.
                        result = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 添加车辆" + result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String code = json.optString("code");
                                    // This runs before the code check, so success, "499" and error
                                    // replies all show the server message.
                                    Toast.makeText(Activity_addCar.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                    if (code.equals("200")) {
                                        // Finishing returns to the previous screen. Activity_MyCar
                                        // fetches its list again in onResume, so the new car
                                        // appears there.
                                        finish();
                                    } else if (code.equals("499")) {
                                        Tools.token(Activity_addCar.this);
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
