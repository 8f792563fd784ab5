/*
 * Drives the payment confirmation screen for an order passed in by Intent extras. onCreate copies
 * the order into the shared WXOrders object and shows the amount and store. A popup chooser sets
 * pay_type (1 to 5), and the commit button dispatches on it: types 2 and 3 go through PayHelper,
 * while types 1, 4 and 5 first need a pay password set and then open a password popup that calls
 * the server. Each branch that succeeds stores a rebate amount in WXOrders and opens
 * ActivityChongZhiDetal with extras type = pay_type and code = 0.
 */
package com.example.administrator.jtxcapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Activity.ActivityChongZhiDetal;
import com.example.administrator.jtxcapp.Activity.BaseActivity;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.PayUI.OnPasswordInputFinish;
import com.example.administrator.jtxcapp.PayUI.PasswordView;
import com.example.administrator.jtxcapp.Setting.ActivitySetPayPassword;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.PayHelper;
import com.example.administrator.jtxcapp.Utils.PayResult;
import com.example.administrator.jtxcapp.Utils.WXOrders;
import com.example.administrator.jtxcapp.helper.NetworkHelper;
import com.example.administrator.jtxcapp.helper.SaveActivtyToPay;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPaySure extends BaseActivity implements View.OnClickListener {
  private     View view_paysure_back;
    private ImageView iv_paysure_type;
    private TextView tv_paysure_money,tv_paysure_shuoming,tv_paysure_type,tv_paysure_storeName,tv_paysure_commit,tv_paysure_changeType;
    /**
     * Order data read from the Intent extras in onCreate. sub_money is a decimal amount string
     * that is shown as-is, sent as-is for types 1, 3, 4 and 5, and converted to whole fen only for
     * type 2.
     */
    String sub_money,storeName,change_class,mid,sub_id,type,car_num,order_date;
    /**
     * Selected pay type, always one of 1 to 5 in the shown code. It starts at 3, and the chooser's
     * rows change it at once, before the sure button is pressed.
     */
    public int pay_type=3;
    /**
     * Shared order holder. onCreate writes the order fields into it, and each successful payment
     * path writes a rebate amount into it before starting ActivityChongZhiDetal.
     */
    WXOrders orders = WXOrders.getInstance();
    /**
     * Built from the activity in a field initializer, so it gets the activity before onCreate has
     * run.
     */
    private OkHttpManager okHttpManager=OkHttpManager.getInstance(this);
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is acted on, and requestCode is not checked, so any child activity
        // that finishes with 1 posts this message.
        if(resultCode == 1){
            Message msg=new Message();
            msg.what=2;
            msg.obj="0";
            mHandler.sendMessage(msg);
        }
    }

    TextView tv_popup_pay_style;
    ImageView iv_shurupop_cancle;
    /**
     * Handler created with no Looper argument during field initialization, so it binds to the
     * looper of the thread that constructs the activity. PayHelper gets it below and reports
     * through it.
     */
    public Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // For what 1, msg.obj must be the raw result string that PayResult splits into
                    // result, status and memo.
                    PayResult payResult=new PayResult((String) msg.obj);
                    String result=payResult.getResult();
                    String ResultStatus=payResult.getResultStatus();
                    String memo=payResult.getMemo();
                    Log.d("lkw", "handleMessage: "+result);
                    // Status 9000 sends the result string for server-side verification. 8000 only
                    // shows a toast that the result is still being confirmed. Any other status
                    // shows the memo text.
                    if(TextUtils.equals(ResultStatus, "9000")){
                        getYanQianZhiFB(result);
                    }else if(TextUtils.equals(ResultStatus, "8000")){
                         Toast.makeText(ActivityPaySure.this, "支付结果确认中",
                                 Toast.LENGTH_SHORT).show();
                    }else{
                         Toast.makeText(ActivityPaySure.this, memo,
                                 Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
   /**
    * Must stay below mHandler, because field initializers run in textual order and mHandler would
    * still be null here otherwise.
    */
   public PayHelper payHelper = new PayHelper(this,mHandler);
    String jifen_result;

    /**
     * Verifies the raw result string with the server on a new thread. A reply whose decoded JSON
     * has code 200 opens the detail screen. A network failure, an empty reply or any other code
     * leaves the user on this screen with no message.
     */
    public void getYanQianZhiFB(final String result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                okHttpManager.yanQianZFB(result, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The reply body is base64 text that ParseData turns back into JSON before
                        // parsing.
                        String jsonData = response.body().string();
                        Log.d("lkw", "onResponse:支付宝验签返回数据 " + jsonData);
                        jsonData=ParseData.base64Parse(jsonData);
                        if(jsonData.equals("")||jsonData==null){
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                Intent intent = new Intent(ActivityPaySure.this, ActivityChongZhiDetal.class);
                                intent.putExtra("type", pay_type);
                                intent.putExtra("code", 0);
                                // This path records the full order amount as the rebate, whereas
                                // the password paths take the rebate from the server's data
                                // object.
                                orders.setRebateMoney(sub_money);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_sure);
        // Extras are read before initView because initView puts sub_money and storeName into the
        // text views.
        Intent intent=getIntent();
        sub_money=intent.getStringExtra("money");
        storeName=intent.getStringExtra("name");
        change_class=intent.getStringExtra("sub_class");
        mid=intent.getStringExtra("mid");
        sub_id=intent.getStringExtra("sub_order");
        type=intent.getStringExtra("type");
        car_num=intent.getStringExtra("car_num");
        order_date=intent.getStringExtra("order_date");
        orders.setSub_id(sub_id);
        orders.setMoney(sub_money);
        orders.setCar_num(car_num);
        orders.setChange_class(change_class);
        orders.setStoreName(storeName);
        orders.setOrder_date(order_date);
        // Sets the chongzhi marker on the shared order to 2 before the views are built.
        orders.setChongzhi(2);
        initView();
        // Runs after initView, so this screen is registered in SaveActivtyToPay only once its
        // views exist.
        saveActivity();
    }
    /**
     * Binds the views and sets only the amount and store name. The pay-type icon and texts keep
     * their layout values until the chooser's sure button rewrites them, even though pay_type
     * already starts at 3.
     */
    public void initView() {
        view_paysure_back = findViewById(R.id.view_paysure_back);
        tv_paysure_money= (TextView) findViewById(R.id.tv_paysure_money);
        tv_paysure_money.setText(sub_money);
        tv_paysure_storeName=(TextView) findViewById(R.id.tv_paysure_storeName);
        tv_paysure_storeName.setText(storeName);
        iv_paysure_type=(ImageView)findViewById(R.id.iv_paysure_type);
        tv_paysure_type=(TextView) findViewById(R.id.tv_paysure_type);
        tv_paysure_shuoming=(TextView)findViewById(R.id.tv_paysure_shuoming);
        tv_paysure_changeType=(TextView)findViewById(R.id.tv_paysure_changeType);
        tv_paysure_commit=(TextView)findViewById(R.id.tv_paysure_commit);
        view_paysure_back.setOnClickListener(this);
        tv_paysure_changeType.setOnClickListener(this);
        tv_paysure_commit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_paysure_back:
                finish();
                break;
            case R.id.tv_paysure_changeType:
                popwindowChangePayTypeShow();
                break;
            case R.id.tv_paysure_commit:
                // getPay_password() must not return null, since equals is called on it for types
                // 1, 4 and 5. The value "0" means no pay password has been set.
                String pay_password = UserBean.getInstance().getPay_password();
                switch (pay_type){
                    // For types 1, 4 and 5 with no password, the dialog offers
                    // ActivitySetPayPassword. Otherwise the password popup opens, and its
                    // inputFinish callback picks the request by pay_type.
                    case 1:
                        if (pay_password.equals("0")){
                            android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(ActivityPaySure.this);
                            builder.setTitle("温馨提示");
                            builder.setMessage("您还未设置支付密码");
                            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(ActivityPaySure.this,ActivitySetPayPassword.class));
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create();
                            builder.show();
                        }else{
                            showShuRuPopupZhiFu1();
                        }
                        break;
                    case 2:
                        // Yuan to whole fen, rounded: "19.99" * 100 is 1998.9999999999998, which
                        // rounds to 1999, where a plain cast would give 1998. Double.parseDouble
                        // throws if sub_money is null or not a number.
                        String money = String.valueOf(Math.round(Double.parseDouble(sub_money) * 100));
                        payHelper.payWeiXin(sub_id, NetworkHelper.getLocalIpAddress(ActivityPaySure.this), change_class, money);
                        break;
                    case 3:
                        // Alipay path: the amount goes to PayHelper.pay in its original decimal
                        // form, with no fen conversion. The title argument is the store name
                        // joined directly with the service class, e.g. "Store" + "洗车".
                        payHelper.pay(sub_id, change_class, storeName + change_class, sub_money);
                        break;
                    // Same password check and dialog as case 1; the popup's inputFinish later
                    // tells type 4 apart.
                    case 4:
                        if (pay_password.equals("0")){
                            android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(ActivityPaySure.this);
                            builder.setTitle("温馨提示");
                            builder.setMessage("您还未设置支付密码");
                            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(ActivityPaySure.this,ActivitySetPayPassword.class));
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create();
                            builder.show();
                        }else{
                            showShuRuPopupZhiFu1();
                        }
                        break;
                    // Same check again for type 5, whose password goes to payVipCard instead of
                    // ZhifuHttp.
                    case 5:
                        if (pay_password.equals("0")){
                            android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(ActivityPaySure.this);
                            builder.setTitle("温馨提示");
                            builder.setMessage("您还未设置支付密码");
                            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(ActivityPaySure.this,ActivitySetPayPassword.class));
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create();
                            builder.show();
                        }else{
                            showShuRuPopupZhiFu1();
                        }
                        break;
                }
                break;
        }
    }
    public ImageView iv_popupwindow_back;
    public TextView tv_popupwindow_sure;
    /**
     * Bound again each time the chooser opens, so they always point at the most recently inflated
     * popup.
     */
    public ImageView iv_popupwindow_linqian,iv_popupwindow_weixin,iv_popupwindow_zhifubao,iv_popupwindow_jifen,iv_popupwindow_huiyuanka;
    public LinearLayout ll_popupwindow_linqian,ll_popupwindow_weinxin,ll_popupwindow_zhifubao,ll_popupwindow_jifen,ll_popupwindow_huiyuanka;
    /**
     * view_pop holds whichever popup was inflated last. view is a separately inflated layout that
     * is never added to the screen; both popups pass it as the parent for showAtLocation.
     */
    View view_pop,view;
    /**
     * Builds the pay-type chooser. The row tapped sets pay_type right away, and the sure button
     * copies that choice into the main screen's icon and texts. Closing with back or an outside
     * tap puts back the pay_type the main screen shows.
     */
    private void popwindowChangePayTypeShow() {
        view_pop = LayoutInflater.from(this).inflate(R.layout.popupwindow_pay_type_change, null);
        view = LayoutInflater.from(this).inflate(R.layout.activity_choose_yu_yue,null,false);

        iv_popupwindow_back=(ImageView) view_pop.findViewById(R.id.iv_popupwindow_back);//返回
        tv_popupwindow_sure=(TextView)view_pop.findViewById(R.id.tv_popupwindow_sure);//确定

        iv_popupwindow_linqian=(ImageView)view_pop.findViewById(R.id.iv_popupwindow_linqian);
        iv_popupwindow_weixin=(ImageView)view_pop.findViewById(R.id.iv_popupwindow_weixin);
        iv_popupwindow_zhifubao=(ImageView)view_pop.findViewById(R.id.iv_popupwindow_zhifubao);
        iv_popupwindow_jifen=(ImageView)view_pop.findViewById(R.id.iv_popupwindow_jifen);
        iv_popupwindow_huiyuanka=(ImageView)view_pop.findViewById(R.id.iv_popupwindow_huiyuanka);

        ll_popupwindow_linqian=(LinearLayout)view_pop.findViewById(R.id.ll_popupwindow_linqian);
        ll_popupwindow_weinxin=(LinearLayout)view_pop.findViewById(R.id.ll_popupwindow_weinxin);
        ll_popupwindow_zhifubao=(LinearLayout)view_pop.findViewById(R.id.ll_popupwindow_zhifubao);
        ll_popupwindow_jifen=(LinearLayout)view_pop.findViewById(R.id.ll_popupwindow_jifen);
        ll_popupwindow_huiyuanka=(LinearLayout)view_pop.findViewById(R.id.ll_popupwindow_huiyuanka);

        // Ticks the row that matches the current pay_type so the chooser opens on the choice
        // already in effect. Any other value leaves every tick at the layout default.
        if (pay_type==1){
            iv_popupwindow_linqian.setImageResource(R.mipmap.chose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_jifen.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
        }else if (pay_type==2){
            iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.chose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_jifen.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
        }else if (pay_type==3){
            iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.chose_pay);
            iv_popupwindow_jifen.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
        }else if (pay_type==4){
            iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_jifen.setImageResource(R.mipmap.chose_pay);
            iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
        }else if (pay_type==5){
            iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_jifen.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_huiyuanka.setImageResource(R.mipmap.chose_pay);
        }


        final PopupWindow popupWindow = new PopupWindow(view_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // One-element array so the anonymous listeners below can both read and change the type
        // that the main screen shows. Example: shown 3, tap the second row (pay_type 2), then
        // press back: onDismiss puts pay_type back to 3. Press sure instead and shown_type becomes
        // 2 first, so onDismiss keeps 2.
        final int[] shown_type = {pay_type};

        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow可触摸补充区域
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Dims the whole activity window behind the popup. onDismiss sets it back to 1, and this
        // covers closing by back, by sure or by an outside tap.
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.showAsDropDown(view_pop);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pay_type = shown_type[0];
                backgroundAlpha(1f);
            }
        });
        iv_popupwindow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tv_popupwindow_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before dismiss(), because dismiss triggers onDismiss, which copies
                // shown_type back into pay_type.
                shown_type[0] = pay_type;
                if (pay_type == 1) {
                    iv_paysure_type.setImageDrawable(getResources().getDrawable(R.mipmap.lingqian_pay));
                    tv_paysure_type.setText(getString(R.string.lingqian_pay));
                    tv_paysure_shuoming.setText(getString(R.string.lingqian_pay_shuoming));
                } else if (pay_type == 2) {
                    iv_paysure_type.setImageDrawable(getResources().getDrawable(R.mipmap.wxcz));
                    tv_paysure_type.setText(getString(R.string.weixin_pay));
                    tv_paysure_shuoming.setText(getString(R.string.weixin_pay_shuoming));
                } else if (pay_type == 3) {
                    iv_paysure_type.setImageDrawable(getResources().getDrawable(R.mipmap.zhifuba_pay));
                    tv_paysure_type.setText(getString(R.string.zhifubao_pay));
                    tv_paysure_shuoming.setText(getString(R.string.zhifubao_pay_shuoming));
                } else if (pay_type == 4) {
                    iv_paysure_type.setImageDrawable(getResources().getDrawable(R.mipmap.jifen_pay));
                    tv_paysure_type.setText(getString(R.string.jifen_pay));
                    tv_paysure_shuoming.setText(getString(R.string.jifen_pay_shuoming));
                } else if (pay_type == 5) {
                    iv_paysure_type.setImageDrawable(getResources().getDrawable(R.mipmap.huiyuanka_pay));
                    tv_paysure_type.setText(getString(R.string.huiyuanka_pay));
                    tv_paysure_shuoming.setText(getString(R.string.huiyuanka_pay_shuoming));
                }
                popupWindow.dismiss();
            }
        });
        // Each row only sets pay_type and moves the tick. Nothing on the main screen changes until
        // sure is pressed.
        ll_popupwindow_linqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 1;
                iv_popupwindow_linqian.setImageResource(R.mipmap.chose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_jifen.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
            }
        });
        ll_popupwindow_weinxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 2;
                iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.chose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_jifen.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
            }
        });
        ll_popupwindow_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 3;
                iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.chose_pay);
                iv_popupwindow_jifen.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
            }
        });
        ll_popupwindow_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pay_type = 4;
                iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_jifen.setImageResource(R.mipmap.chose_pay);
                iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);

            }
        });
        ll_popupwindow_huiyuanka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 5;
                iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_jifen.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_huiyuanka.setImageResource(R.mipmap.chose_pay);

            }
        });
    }
    TextView tv_shurupop_zhifu_money;
    /**
     * Opens the bottom password popup for types 1, 4 and 5. The money text is copied from the main
     * screen's amount view, so it shows sub_money as set in initView.
     */
    public void showShuRuPopupZhiFu1() {

        view_pop = LayoutInflater.from(this).inflate(R.layout.popuppay, null);
        final PopupWindow popupWindow = new PopupWindow(view_pop, ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow可触摸补充区域
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);

        // Uses the view field that popwindowChangePayTypeShow assigns as the parent for
        // positioning at the bottom of the window.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.showAsDropDown(view_pop);

        final PasswordView pwdView = (PasswordView) view_pop.findViewById(R.id.pwd_view);
        tv_popup_pay_style= (TextView) pwdView.findViewById(R.id.tv_popup_pay_style_pwd);
        iv_shurupop_cancle= (ImageView) pwdView.findViewById(R.id.iv_shurupop_cancle);
        tv_shurupop_zhifu_money=(TextView) pwdView.findViewById(R.id.tv_shurupop_zhifu_money_pwd);
        tv_shurupop_zhifu_money.setText(tv_paysure_money.getText().toString());
        // Labels the popup with the current pay type's name and icon. The branches for 2 and 3 are
        // present, but the commit button does not open this popup for those types.
        if(pay_type==1){
            tv_popup_pay_style.setText(getString(R.string.lingqian_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds( R.mipmap.lingqian_pay, 0, 0, 0);

        }else if(pay_type==2){
            tv_popup_pay_style.setText(getString(R.string.weixin_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds( R.mipmap.wxcz, 0, 0, 0);

        }else if(pay_type==3){
            tv_popup_pay_style.setText(getString(R.string.zhifubao_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds( R.mipmap.zfbcz, 0, 0, 0);

        }else if (pay_type==4){
            tv_popup_pay_style.setText(getString(R.string.jifen_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds( R.mipmap.jifen_pay, 0, 0, 0);

        }else if (pay_type==5){
            tv_popup_pay_style.setText(getString(R.string.huiyuanka_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds( R.mipmap.huiyuanka_pay, 0, 0, 0);

        }
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {

            @Override
            public void inputFinish() {
                // The password is read from pwdView when input finishes and is passed as typed.
                // Types 2 and 3 fall through with no request, and the popup is still dismissed.
                showProgressDialog();

                // WeChat and Alipay (2 and 3) do not use the password popup
                if (pay_type==1) {
                    ZhifuHttp("零钱", pwdView.getStrPassword());
                } else if (pay_type == 4) {
                    ZhifuHttp("积分", pwdView.getStrPassword());
                }
                else if(pay_type==5) {
                payVipCard(pwdView.getStrPassword());
            }
                dismissProgressDialog();
                popupWindow.dismiss();
            }
        });
        pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Only restores the window alpha; closing here sends no request and leaves pay_type
        // unchanged.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }
    /**
     * Sends the label, order id, mid, amount and password to the server. On code 200 with a data
     * object, the RebateMoney value is saved and the detail screen opens. The server's message is
     * then shown as a toast whatever the code was, including on success.
     */
    private void ZhifuHttp(String zhifuType, String strPassword) {
        okHttpManager.zhifuPay(zhifuType, sub_id, mid, sub_money, strPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("支付失败",ActivityPaySure.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Kept in a final local so the runnable below reads this reply. The JSON is parsed
                // on the UI thread.
                final String jifen_result = ParseData.base64Parse(response.body().string());
                Log.d("lkw", "onResponse: " + jifen_result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check only guards against a null result. An empty string reaches the
                        // JSONObject constructor, throws JSONException and is only printed.
                        if(jifen_result!=null) {
                            try {
                                JSONObject json = new JSONObject(jifen_result);
                                int code = json.optInt("code");
                                String message = json.optString("message");
                                if (code == 200) {
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        String rebateMoney = data.optString("RebateMoney");
                                        orders.setRebateMoney(rebateMoney);
                                        Log.d("lkw", "run: " + rebateMoney);
                                        Intent intent = new Intent(ActivityPaySure.this, ActivityChongZhiDetal.class);
                                        intent.putExtra("type", pay_type);
                                        intent.putExtra("code", 0);
                                        startActivity(intent);
                                    }
                                }
                                // Runs for every parsed reply, so a non-200 code shows only this
                                // message and the user stays on the screen.
                                Toast.makeText(ActivityPaySure.this,message,Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        });
    }
    /**
     * Service class code sent with the member card payment, filled by payVipCard from
     * change_class.
     */
    String class_int;
    private void payVipCard(final String strPassword) {
        // Maps "洗车" to "1" and "保养" to "2". Any other class leaves class_int with its previous
        // value, which is null on the first call. change_class must not be null, since equals is
        // called on it.
        if(change_class.equals("洗车")){
            class_int="1";
        }else if (change_class.equals("保养")){
            class_int="2";
        }
        // The request is started from a new thread. A failure shows a toast, and an empty decoded
        // reply returns with no message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                okHttpManager.payVipCardHttp(mid, sub_id, sub_money, class_int, strPassword, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("支付失败",ActivityPaySure.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String jsonData = response.body().string();
                        jsonData=ParseData.base64Parse(jsonData);
                        Log.d("lkw", "onResponse: 会员卡支付返回数据："+jsonData);
                        if(jsonData==null||jsonData.equals("")){
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int code = jsonObject.optInt("code");
                            String  message= jsonObject.optString("message");
                            if (code == 200) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    // This reply's rebate key is rebate_money, not the RebateMoney
                                    // key that ZhifuHttp reads.
                                    String rebate_money = data.optString("rebate_money");
                                    orders.setRebateMoney(rebate_money);
                                    Intent intent = new Intent(ActivityPaySure.this, ActivityChongZhiDetal.class);
                                    intent.putExtra("type", pay_type);
                                    intent.putExtra("code", 0);
                                    startActivity(intent);
                                }
                            }else {
                                showToast(message,ActivityPaySure.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha    0~1.0f
     */
    private void backgroundAlpha(float bgAlpha)
    {
        // Changes the alpha of the entire activity window, not of a single view. Both popups set
        // 0.5 on open and 1 in their dismiss listeners.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Registers this screen in the shared SaveActivtyToPay.activityList1 only when that list holds
     * exactly one entry. With 0, or with 2 or more, nothing is added and only a log line is
     * written, so this path never adds more than one entry.
     */
    public void saveActivity() {
        if(SaveActivtyToPay.activityList1.size()==1){
            Log.d("lkw", "onActivityCreated: 支付");
            SaveActivtyToPay.activityList1.add(this);
        }else{
            Log.d("lkw", "onActivityCreated: 支付已添加");
        }
    }


}
