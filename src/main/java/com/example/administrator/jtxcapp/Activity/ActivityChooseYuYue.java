/*
 * Books a service at the merchant passed in the "business" extra. getAiche loads the user's cars
 * from Car/my_car into list. A popup lets the user pick one row, whose plate is copied into
 * car_num only when the user confirms. The day spinner offers today and the next two days. On
 * submit, yuyue sends uid, merchant id, service, plate and "day time" to Merchant/yuyue, and the
 * screen closes on "200". Both requests run on new threads, dismiss the progress dialog in each
 * callback, handle their results through runOnUiThread, and send "499" to Tools.token.
 */
package com.example.administrator.jtxcapp.Activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Adapter.AdapterPopwindowChooseYuyue;
import com.example.administrator.jtxcapp.Beans.Business;
import com.example.administrator.jtxcapp.Beans.MyCar;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 预约：在 business 这家店预约一项服务（洗车/保养）、一辆车（我的车辆）和时间，服务器记下预约
 */
public class ActivityChooseYuYue extends BaseActivity implements View.OnClickListener {
    /** 选择车辆弹框中选中的一行，-1 为未选 */
    public static int XZ_POSITION = -1;

    /**
     * Read from the intent in onCreate and used by initView and yuyue, so the screen cannot work
     * without this extra.
     */
    private Business business;
    private TextView tv_chooseyuyue_name, tv_chooseyuyue_address, tv_chooseyuyue_car, tv_chooseyuyue_commit;
    private RadioButton rb_chooseyuyue_xiche;
    private Spinner sp_chooseyuyue_day, sp_chooseyuyue_time;
    /**
     * This list stays empty until the car list reply arrives, so tapping the car field before then
     * also shows the no-car toast.
     */
    private List<MyCar> list = new ArrayList<>();
    /**
     * Remains null until the popup's confirm button copies a plate into it; submit is refused
     * while it is null.
     */
    private String car_num;
    /**
     * Carries the decoded car list reply from the callback to the UI runnable.
     */
    String json_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_yu_yue);
        business = (Business) getIntent().getSerializableExtra("business");
        // The static value survives from earlier instances, so it is reset here; otherwise a row
        // chosen on a previous screen would look selected.
        XZ_POSITION = -1;
        initView();
        getAiche();
    }

    private void initView() {
        findViewById(R.id.view_chooseyuyue_back).setOnClickListener(this);
        tv_chooseyuyue_name = (TextView) findViewById(R.id.tv_chooseyuyue_name);
        tv_chooseyuyue_address = (TextView) findViewById(R.id.tv_chooseyuyue_address);
        tv_chooseyuyue_car = (TextView) findViewById(R.id.tv_chooseyuyue_car);
        tv_chooseyuyue_commit = (TextView) findViewById(R.id.tv_chooseyuyue_commit);
        rb_chooseyuyue_xiche = (RadioButton) findViewById(R.id.rb_chooseyuyue_xiche);
        sp_chooseyuyue_day = (Spinner) findViewById(R.id.sp_chooseyuyue_day);
        sp_chooseyuyue_time = (Spinner) findViewById(R.id.sp_chooseyuyue_time);
        tv_chooseyuyue_name.setText(business.getMname());
        tv_chooseyuyue_address.setText(business.getArea() + business.getM_address());
        //可预约今天起三天
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String[] days = new String[3];
        for (int i = 0; i < days.length; i++) {
            // Each step adds whole days in milliseconds, using a long to avoid int overflow; for
            // example, i = 2 adds 2 × 86,400,000 = 172,800,000 ms, giving the date two days from
            // now.
            days[i] = df.format(new Date(System.currentTimeMillis() + i * 24L * 60 * 60 * 1000));
        }
        sp_chooseyuyue_day.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, days));
        tv_chooseyuyue_car.setOnClickListener(this);
        tv_chooseyuyue_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_chooseyuyue_back:
                finish();
                break;
            case R.id.tv_chooseyuyue_car:
                // An empty list means either the user has no cars or the list has not loaded yet.
                if (list.size() == 0) {
                    Toast.makeText(this, "您还没有添加车辆", Toast.LENGTH_SHORT).show();
                } else {
                    showPopupWindow();
                }
                break;
            case R.id.tv_chooseyuyue_commit:
                if (car_num == null) {
                    Toast.makeText(this, "请选择车辆", Toast.LENGTH_SHORT).show();
                } else {
                    yuyue();
                }
                break;
        }
    }

    /**
     * 获取我的车辆
     */
    private void getAiche() {
        // The dialog is dismissed at the start of both callbacks, before any parsing, so a failed
        // parse still clears it.
        showProgressDialog();
        final OkHttpManager ok = OkHttpManager.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}";
                String param = Base64Utils.getBase64(base);
                ok.getOnlyUIDGetHttp("http://203.0.113.10/jtxc/api.php/Car/my_car?paramJson=" + param +
                        "&access_token=" + UserBean.getInstance().getAccess_token(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        showToast("无法连接到服务器", ActivityChooseYuYue.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressDialog();
                        json_data = response.body().string();
                        json_data = ParseData.base64Parse(json_data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json_date = new JSONObject(json_data);
                                    String code = json_date.optString("code");
                                    // A "200" reply replaces the whole list; if "data" is missing,
                                    // the exception is logged and the old list is kept.
                                    if (code.equals("200")) {
                                        JSONArray json = json_date.getJSONArray("data");
                                        list.clear();
                                        for (int i = 0; i < json.length(); i++) {
                                            JSONObject jsonObject = json.optJSONObject(i);
                                            MyCar myCar = new MyCar();
                                            myCar.setId(jsonObject.optString("id"));
                                            myCar.setCarBrand(jsonObject.optString("Brand"));
                                            // Plate_num is stored as carMember, which the popup
                                            // later copies into car_num, the value sent with the
                                            // booking.
                                            myCar.setCarMember(jsonObject.optString("Plate_num"));
                                            myCar.setCarType(jsonObject.optString("Model"));
                                            list.add(myCar);
                                        }
                                    } else if (code.equals("499")) {
                                        Tools.token(ActivityChooseYuYue.this);
                                    } else {
                                        Toast.makeText(ActivityChooseYuYue.this, json_date.optString("message"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException | NullPointerException e) {
                                    Log.d("lkw", "getAiche: " + e.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 选择车辆的弹框
     */
    private void showPopupWindow() {
        View view_pop = LayoutInflater.from(this).inflate(R.layout.popupwindow_chooseyuyue, null);
        ImageView iv_popupwindow_back = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_yuyue_back);
        TextView tv_popupwindow_sure = (TextView) view_pop.findViewById(R.id.tv_popupwindow_yuyue_sure);
        ListView lv_popupwindow_create = (ListView) view_pop.findViewById(R.id.lv_popupwindow_yuyue);
        // A new adapter is built each time over the same list, so any refreshed car data appears
        // the next time the popup opens.
        final AdapterPopwindowChooseYuyue adapter = new AdapterPopwindowChooseYuyue(list, this);
        lv_popupwindow_create.setAdapter(adapter);
        lv_popupwindow_create.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap only records the row and redraws it; car_num changes only when the user
                // confirms.
                XZ_POSITION = i;
                adapter.notifyDataSetChanged();
            }
        });
        // The popup sizes to its content and takes focus; the background drawable together with
        // outside touch lets a tap outside close it.
        final PopupWindow popupWindow = new PopupWindow(view_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The screen is dimmed while the popup is open, and onDismiss restores full alpha on every
        // way the popup can close.
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(tv_chooseyuyue_car, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        iv_popupwindow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tv_popupwindow_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The range check keeps -1 (no row tapped) from changing the car, and it also
                // guards against an index beyond the list if the list was replaced.
                if (XZ_POSITION >= 0 && XZ_POSITION < list.size()) {
                    car_num = list.get(XZ_POSITION).getCarMember();
                    tv_chooseyuyue_car.setText(car_num);
                }
            }
        });
    }

    /**
     * 提交预约
     */
    private void yuyue() {
        showProgressDialog();
        // The date is the selected day string, a space, then the time spinner's selected item,
        // both turned into strings by concatenation.
        final String date = sp_chooseyuyue_day.getSelectedItem() + " " + sp_chooseyuyue_time.getSelectedItem();
        // A checked wash radio button sends "洗车"; any other state sends "保养".
        final String service = rb_chooseyuyue_xiche.isChecked() ? "洗车" : "保养";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // date and service are taken before the thread starts, but car_num and business
                // are read when the thread runs.
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", UserBean.getInstance().getUID());
                    json.put("mid", business.getMid());
                    json.put("service", service);
                    json.put("car_num", car_num);
                    json.put("date", date);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String param = Base64Utils.getBase64(json.toString());
                OkHttpManager.getInstance(ActivityChooseYuYue.this).getOnlyUIDGetHttp(
                        "http://203.0.113.10/jtxc/api.php/Merchant/yuyue?paramJson=" + param + "&access_token=" +
                                UserBean.getInstance().getAccess_token(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                dismissProgressDialog();
                                showToast("无法连接到服务器", ActivityChooseYuYue.this);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                dismissProgressDialog();
                                final String result = ParseData.base64Parse(response.body().string());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            String code = json.optString("code");
                                            if (code.equals("200")) {
                                                Toast.makeText(ActivityChooseYuYue.this, "预约成功", Toast
                                                        .LENGTH_SHORT).show();
                                                // The screen closes only on success; on other codes
                                                // it stays open so the user can change the choice
                                                // and submit again.
                                                finish();
                                            } else if (code.equals("499")) {
                                                Tools.token(ActivityChooseYuYue.this);
                                            } else {
                                                Toast.makeText(ActivityChooseYuYue.this, json.optString("message"),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException | NullPointerException e) {
                                            Log.d("lkw", "yuyue: " + e.getMessage());
                                        }
                                    }
                                });
                            }
                        });
            }
        }).start();
    }

    /**
     * Sets the whole window's alpha, so 0.5f shows the activity half-transparent behind the popup
     * and 1f restores it.
     */
    private void backgroundAlpha(float v) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = v;
        getWindow().setAttributes(lp);
    }
}
