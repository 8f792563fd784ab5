/*
 * Builds an order form for one merchant whose id, name, phone, address and image arrive as Intent
 * extras, lets the user choose a service type, a car class, a plate and a price, and submits the
 * order. Each onResume reloads the user's saved cars into list, which the car-choice popup shows
 * through CarChooseAdapter. Confirming a car splits its plate between the spinner prefix and the
 * number field. The radio handlers keep sub_class and car_class in step with the checked buttons,
 * and the niming toggle flips show_pay. On commit these fields go to OkHttpManager.createOders,
 * and a 200 reply hands the rebate text to WXOrders and opens ActivityPaySure with the order
 * details.
 */
package com.example.administrator.jtxcapp.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.ActivityPaySure;
import com.example.administrator.jtxcapp.Adapter.CarChooseAdapter;
import com.example.administrator.jtxcapp.Beans.MyCar;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.Utils.WXOrders;
import com.example.administrator.jtxcapp.helper.Base64Utils;
import com.example.administrator.jtxcapp.helper.SaveActivtyToPay;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCreateOders extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View back;
    private ImageView iv_createoders_ima;
    private TextView tv_createoders_name;
    private TextView tv_createoders_adress;
    private TextView tv_createoders_phone;
    private RadioButton rb_createoders_xiche;
    private RadioButton rb_createoders_baoyang;
    private RadioButton rb_createoders_xiaoche;
    private RadioButton rb_createoders_yueye;
    private Spinner sp_createoders;
    private EditText et_createoders_carMember;
    private TextView tv_createoders_xuanzeCar;
    private EditText et_createoders_price;
    private TextView tv_createoders_niming;
    private TextView tv_createoders_commit;
    private TextView tv_createoders_fanli;
    /**
     * Service fields sent with the order; they keep these defaults until a radio button becoming
     * checked changes them in onCheckedChanged.
     */
    public String car_class = "小车";
    public String sub_class = "洗车";
    /**
     * Flag sent as show_pay; the niming view toggles it between "0" and "1", and the icon drawn on
     * that view shows which value is set.
     */
    public String show_pay = "0";
    public String m_img_one;
    /**
     * Decoded body of the create-order reply; written on the OkHttp callback thread and read in
     * the Runnable posted to the UI thread.
     */
    String jsonStr;
    public String mid;
    public String mname;
    public String address;
    public String phone;
    /**
     * Both are set from the form on commit; sub_money is then replaced by the server's value
     * before it is passed to the payment screen.
     */
    public String sub_money;
    public String car_num;
    public View view_pop;
    public ListView lv_carchoose;
    /**
     * Saved cars filled by getAiche and shown in the popup; onItemClick and listForChooseCar keep
     * at most one entry with chooseState true.
     */
    public List<MyCar> list=new ArrayList<>();
    public ImageView iv_carchoose_cancle;
    public TextView tv_carchoose_sure;
    /**
     * Decoded body of the car-list reply, kept the same way as jsonStr.
     */
    String json_data;
    public CarChooseAdapter adapter;
    /**
     * A separate inflation of the activity layout, used only as the anchor passed to
     * showAtLocation.
     */
    public View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_oders);
        // Merchant details come only from these extras; any of them may be null, and the views
        // show whatever arrives.
        Intent intent = getIntent();
        mid = intent.getStringExtra("mid");
        mname = intent.getStringExtra("mname");
        phone = intent.getStringExtra("phone");
        address = intent.getStringExtra("address");
        m_img_one = intent.getStringExtra("m_img_one");
        initView();
        //监听返利金额
        et_createoders_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_createoders_fanli.setText(s);
            }
        });
        // Runs after initView, so every view exists before this activity is stored.
        saveActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means a car added through Activity_addCar from the empty-list
        // dialog is in list when the user comes back.
        getAiche();
    }

    /**
     * Leaves activityList1 holding only this activity: both branches end with a single add, and
     * the else branch first clears earlier entries.
     */
    public void saveActivity(){
        if (SaveActivtyToPay.activityList1.size() == 0) {
            SaveActivtyToPay.activityList1.add(this);
        } else {
            SaveActivtyToPay.activityList1.clear();
            SaveActivtyToPay.activityList1.add(this);
        }
    }

    public void initView() {
        back = findViewById(R.id.view_createoders_back);
        iv_createoders_ima = (ImageView) findViewById(R.id.createoders_ima);
        if (m_img_one != null && !m_img_one.equals(""))
            Picasso.with(this)
                    .load("http://" + m_img_one)
                    .error(R.mipmap.tupian)
                    .into(iv_createoders_ima);
        tv_createoders_name = (TextView) findViewById(R.id.createoders_name);
        tv_createoders_name.setText(mname);
        tv_createoders_adress = (TextView) findViewById(R.id.createoders_adress);
        tv_createoders_adress.setText(address);
        tv_createoders_phone = (TextView) findViewById(R.id.createoders_phone);
        tv_createoders_phone.setText(phone);
        rb_createoders_xiche = (RadioButton) findViewById(R.id.createoders_xiche);
        rb_createoders_baoyang = (RadioButton) findViewById(R.id.createoders_baoyang);
        rb_createoders_xiaoche = (RadioButton) findViewById(R.id.createoders_xiaoche);
        rb_createoders_yueye = (RadioButton) findViewById(R.id.createoders_yueye);
        sp_createoders = (Spinner) findViewById(R.id.sp_createoders);
        et_createoders_carMember = (EditText) findViewById(R.id.et_createoders_carMember);
        tv_createoders_xuanzeCar = (TextView) findViewById(R.id.tv_createoders_xuanzeCar);
        et_createoders_price = (EditText) findViewById(R.id.createoders_price);
        tv_createoders_fanli = (TextView) findViewById(R.id.createoders_fanli);
        tv_createoders_niming = (TextView) findViewById(R.id.tv_createoders_niming);
        tv_createoders_commit = (TextView) findViewById(R.id.createoders_commit);

        //点击事件
        back.setOnClickListener(this);
        // Clicks go to onClick and radio checks to onCheckedChanged; both switch on the view id.
        tv_createoders_phone.setOnClickListener(this);
        rb_createoders_xiche.setOnCheckedChangeListener(this);
        rb_createoders_baoyang.setOnCheckedChangeListener(this);
        rb_createoders_xiaoche.setOnCheckedChangeListener(this);
        rb_createoders_yueye.setOnCheckedChangeListener(this);
        tv_createoders_xuanzeCar.setOnClickListener(this);
        tv_createoders_niming.setOnClickListener(this);
        tv_createoders_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_createoders_back:
                finish();
                break;
            // ACTION_CALL starts the call at once instead of opening the dialer; it needs the
            // CALL_PHONE permission, or startActivity throws SecurityException.
            case R.id.createoders_phone:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Log.d("dbg", "onClick: "+phone);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
                break;
            case R.id.tv_createoders_xuanzeCar:
                // The popup opens only when cars are loaded; an empty list, including before
                // getAiche's reply arrives, shows a dialog offering to open Activity_addCar.
                if(list.size()!=0){
                    showPopupToCarChoose();
                }else{
                    final AlertDialog.Builder builder=new AlertDialog.Builder(this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("您还未添加车辆信息哦");
                    builder.setPositiveButton("去添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ActivityCreateOders.this,Activity_addCar.class));
                        }
                    });
                    builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create();
                    builder.show();
                }
                break;
            case R.id.tv_createoders_niming:
                // The toggle and its icon always change together, so the icon shows the value that
                // will be sent.
                if (show_pay.equals("1")) {
                    show_pay="0";
                    tv_createoders_niming.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.mipmap.juxing, 0);
                } else {
                    show_pay="1";
                    tv_createoders_niming.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.xzg, 0);
                }
                break;
            case R.id.createoders_commit:
                // The plate is the spinner's prefix text plus the typed number. A one-character
                // prefix and six typed characters make seven and pass; five typed characters make
                // six, show a toast and stop the submit.
                sub_money=et_createoders_price.getText().toString();
                car_num=sp_createoders.getSelectedItem().toString()+et_createoders_carMember.getText().toString();
                if(car_num.length()!=7){
                    showToast("车牌号码输入有误",this);
                    break;
                }
                // Only emptiness of the price is checked; the text goes to the server as typed,
                // without parsing.
                if(sub_money.length()>0&&sub_money!=null){
                    showProgressDialog();
                    Log.d("dbg", "onClick: "+sub_class+car_class);
                    // sub_class, car_class and show_pay are read at call time, so they hold
                    // whatever the radio and toggle handlers last set.
                    OkHttpManager.getInstance(this).createOders(mid, sub_money, sub_class, car_class, car_num, show_pay, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            dismissProgressDialog();
                            showToast("连接服务器失败",ActivityCreateOders.this);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            dismissProgressDialog();
                            // The body is read and decoded by ParseData.base64Parse on the OkHttp
                            // thread; only the view and Intent work is posted to the UI thread.
                            jsonStr=response.body().string();
                            jsonStr=ParseData.base64Parse(jsonStr);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("dbg", "onResponse: 创建订单"+jsonStr);
                                    if(jsonStr!=null){
                                        try {
                                            JSONObject json=new JSONObject(jsonStr);
                                            // Only code 200 with a data object leads on; other
                                            // codes show the server's message, and a 200 without
                                            // data does nothing.
                                            int code=json.optInt("code");
                                            if(code==200){
                                                JSONObject data=json.optJSONObject("data");
                                                if(data!=null){
                                                    data.optString("uid");
                                                    // mid and sub_money are overwritten with the
                                                    // server's values, so the payment screen gets the
                                                    // amount the server returned, not the typed one.
                                                    mid=data.optString("mid");
                                                    data.optString("sub_class");
                                                    String sub_order=data.optString("sub_order");
                                                    String order_date=data.optString("order_date");
                                                    data.optString("show_pay");
                                                    sub_money=data.optString("sub_money");
                                                    data.optString("sub_id");
                                                    // Read from the rebate view, which mirrors the typed
                                                    // price through the TextWatcher.
                                                    String rebateMoney=tv_createoders_fanli.getText().toString();
                                                    WXOrders.getInstance().setRebateMoney(rebateMoney);
                                                    Intent intent = new Intent(ActivityCreateOders.this, ActivityPaySure.class);
                                                    intent.putExtra("money", sub_money);
                                                    intent.putExtra("mid", mid);
                                                    intent.putExtra("name", mname);
                                                    intent.putExtra("sub_order",sub_order);
                                                    intent.putExtra("order_date",order_date);
                                                    intent.putExtra("sub_class",sub_class);
                                                    intent.putExtra("sub_money",sub_money);
                                                    intent.putExtra("car_num",car_num);
                                                    intent.putExtra("type","0");
                                                    startActivity(intent);
                                                }
                                            }else{
                                                Toast.makeText(ActivityCreateOders.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        }
                    });
                }else{
                    Toast.makeText(this, "价格不可为空", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Maps radio checks onto the order fields; unchecks are ignored, so a field changes only when
     * a button becomes checked. Choosing xiche shows both car-class buttons again and sets both
     * fields from whichever of them is checked. Choosing baoyang sets sub_class only and keeps the
     * last car_class. xiaoche and yueye change car_class only while xiche is checked, so a
     * car-class click made while baoyang is checked keeps the old value until xiche is chosen
     * again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.createoders_xiche:
                if (isChecked) {
                    rb_createoders_xiaoche.setVisibility(View.VISIBLE);
                    rb_createoders_yueye.setVisibility(View.VISIBLE);
                    if (rb_createoders_xiaoche.isChecked()) {
                        car_class="小车";
                        sub_class="洗车";
                    }else if(rb_createoders_yueye.isChecked()){
                        car_class="越野";
                        sub_class="洗车";
                    }
                }
                break;
            case R.id.createoders_baoyang:
                if (isChecked) {
                    sub_class="保养";
                }
                break;
            case R.id.createoders_xiaoche:
                if (isChecked) {
                    if(rb_createoders_xiche.isChecked()){
                        car_class="小车";
                    }
                }
                break;
            case R.id.createoders_yueye:
                if (isChecked) {
                    if(rb_createoders_xiche.isChecked()){
                        car_class="越野";
                    }
                }
                break;
        }
    }
    /**
     * Fetches the user's cars. The uid is wrapped in JSON, Base64-encoded with Base64Utils and
     * sent as paramJson together with the access token. The reply is decoded and then parsed on
     * the UI thread: code 200 rebuilds list, 499 goes to Tools.token, and any other code shows the
     * server's message.
     */
    private void getAiche() {

        showProgressDialog();
        final OkHttpManager ok = OkHttpManager.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The uid is placed straight into the JSON text, so a uid containing a quote would
                // break the JSON.
                String base="{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}";
                String param = Base64Utils.getBase64(base);
                String query_uid_url="http://203.0.113.10/jtxc/api.php/Car/my_car?paramJson="+param+"&access_token="+UserBean.getInstance().getAccess_token();
                ok.getOnlyUIDGetHttp(query_uid_url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Both callbacks close the dialog opened at the start of getAiche.
                        dismissProgressDialog();
                        showToast("无法连接到服务器",ActivityCreateOders.this);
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
                                    if (code.equals("200")) {
                                        // getJSONArray throws if data is missing or is not an
                                        // array; the catch below then leaves list as it was,
                                        // because the clear comes after this call.
                                        JSONArray json = json_date.getJSONArray("data");
                                        // Clearing before refilling stops repeated resumes from
                                        // duplicating cars; every car starts unselected.
                                        if (list.size() != 0) {
                                            list.clear();
                                        }
                                        for (int i = 0; i < json.length(); i++) {
                                            MyCar myCar = new MyCar();
                                            JSONObject jsonObject=json.optJSONObject(i);
                                            myCar.setId(jsonObject.optString("id"));
                                            myCar.setCarBrand(jsonObject.optString("Brand"));
                                            myCar.setCarMember(jsonObject.optString("Plate_num"));
                                            myCar.setCarFrameMember(jsonObject.optString("VIN_NO"));
                                            myCar.setEngineNumber(jsonObject.optString("Engine_No"));
                                            myCar.setCarType(jsonObject.optString("Model"));
                                            myCar.setRegdate(jsonObject.optString("Regdate"));
                                            myCar.setChooseState(false);
                                            list.add(myCar);
                                        }
                                        Log.d("dbg", list.toArray().toString());
                                    } else if (code.equals("499")) {
                                        Tools.token(ActivityCreateOders.this);
                                    } else {
                                        Toast.makeText(ActivityCreateOders.this, json_date.optString("message"), Toast.LENGTH_SHORT).show();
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
    //选车弹框
    public void showPopupToCarChoose() {
        // Builds a new popup and a new adapter over the shared list on each call, so a car
        // selected earlier is still marked until getAiche reloads the list. The window is dimmed
        // to 0.5 while the popup shows, and the dismiss listener restores 1.
        view_pop=LayoutInflater.from(this).inflate(R.layout.popupwindow_chepai_choose,null);
        view=LayoutInflater.from(this).inflate(R.layout.activity_create_oders,null);
        iv_carchoose_cancle=(ImageView)view_pop.findViewById(R.id.iv_carchoose_cancle);
        tv_carchoose_sure=(TextView)view_pop.findViewById(R.id.tv_carchoose_sure);
        lv_carchoose=(ListView)view_pop.findViewById(R.id.lv_carchoose);
        final PopupWindow popupWindow=new PopupWindow(view_pop,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the focusable popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        popupWindow.showAsDropDown(view_pop);
        //详细内容
        adapter=new CarChooseAdapter(list,this);
        lv_carchoose.setAdapter(adapter);
        // For the selected car, the first character of its stored plate goes to setSpinnerText and
        // characters 1 to 6 go to the number field; a plate written as a prefix plus six
        // characters splits into those two parts. substring(1,7) needs at least seven characters.
        // With no car selected the popup stays open.
        tv_carchoose_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<list.size();i++){
                    if(list.get(i).isChooseState()){
                        String p=list.get(i).getCarMember().substring(0,1);
                        String num=list.get(i).getCarMember().substring(1,7);
                        setSpinnerText(p,sp_createoders);
                        et_createoders_carMember.setText(num);
                        popupWindow.dismiss();
                    }
                }
            }
        });
        // Clicking the selected row deselects it; clicking any other row makes it the only
        // selected one through listForChooseCar; notifyDataSetChanged then redraws the rows.
        lv_carchoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(int i=0;i<list.size();i++){
                    if(i==position){
                        if(list.get(position).isChooseState()){
                            list.get(i).setChooseState(false);
                        }else{
                            listForChooseCar(position);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        iv_carchoose_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }
    /**
     * Sets the alpha of the whole activity window: 0.5 dims it behind the popup and 1 restores it.
     */
    private void backgroundAlpha(float alpha){
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        lp.alpha=alpha;
        getWindow().setAttributes(lp);
    }
    /**
     * Marks only the given position as chosen and clears every other entry; a position outside the
     * list clears them all.
     */
    public void listForChooseCar(int position){
        for(int i=0;i<list.size();i++){
            if(position==i){
                list.get(i).setChooseState(true);
            }else{
                list.get(i).setChooseState(false);
            }
        }
    }
    /**
     * Maps a plate's first character to a fixed spinner index from 0 to 30; the order here must
     * match the spinner's entries for the right prefix to show. A character not listed leaves the
     * current selection unchanged.
     */
    public void setSpinnerText(String text,Spinner spinner){
        if(text.equals("京")){
            spinner.setSelection(0);
        }else if(text.equals("沪")){
            spinner.setSelection(1);
        }else if(text.equals("浙")){
            spinner.setSelection(2);
        }else if(text.equals("苏")){
            spinner.setSelection(3);
        }else if(text.equals("粤")){
            spinner.setSelection(4);
        }else if(text.equals("鲁")){
            spinner.setSelection(5);
        }else if(text.equals("晋")){
            spinner.setSelection(6);
        }else if(text.equals("冀")){
            spinner.setSelection(7);
        }else if(text.equals("豫")){
            spinner.setSelection(8);
        }else if(text.equals("川")){
            spinner.setSelection(9);
        }else if(text.equals("渝")){
            spinner.setSelection(10);
        }else if(text.equals("辽")){
            spinner.setSelection(11);
        }else if(text.equals("吉")){
            spinner.setSelection(12);
        }else if(text.equals("黑")){
            spinner.setSelection(13);
        }else if(text.equals("皖")){
            spinner.setSelection(14);
        }else if(text.equals("鄂")){
            spinner.setSelection(15);
        }else if(text.equals("湘")){
            spinner.setSelection(16);
        }else if(text.equals("赣")){
            spinner.setSelection(17);
        }else if(text.equals("闽")){
            spinner.setSelection(18);
        }else if(text.equals("陕")){
            spinner.setSelection(19);
        }else if(text.equals("甘")){
            spinner.setSelection(20);
        }else if(text.equals("宁")){
            spinner.setSelection(21);
        }else if(text.equals("蒙")){
            spinner.setSelection(22);
        }else if(text.equals("津")){
            spinner.setSelection(23);
        }else if(text.equals("贵")){
            spinner.setSelection(24);
        }else if(text.equals("云")){
            spinner.setSelection(25);
        }else if(text.equals("桂")){
            spinner.setSelection(26);
        }else if(text.equals("琼")){
            spinner.setSelection(27);
        }else if(text.equals("青")){
            spinner.setSelection(28);
        }else if(text.equals("新")){
            spinner.setSelection(29);
        }else if(text.equals("藏")){
            spinner.setSelection(30);
        }
    }
}
