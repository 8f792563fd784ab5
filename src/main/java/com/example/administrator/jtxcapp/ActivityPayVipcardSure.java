/*
 * Shows the order for buying a membership card and pays for it by balance, WeChat Pay or Alipay.
 * onCreate reads the order number, amount and card level from the Intent, shows them, and fills
 * the shared WXOrders singleton with the same order data. The pay button branches on pay_type:
 * balance payment opens a six-digit password popup and posts to the server through ZhifuHttp,
 * WeChat goes to PayHelper.payWeiXin, and Alipay goes to PayHelper.pay, whose result comes back
 * through mHandler for server verification. A balance payment or an Alipay payment that the server
 * confirms opens ActivityChongZhiDetal with the chosen pay_type and code 3.
 */
package com.example.administrator.jtxcapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/*
* 开通会员卡*/
public class ActivityPayVipcardSure extends BaseActivity implements View.OnClickListener{
    private View view_payvipcard_back;
    private TextView tv_pay_vipcard_sure_money;
    private TextView tv_pay_vipcard_sure_leixing;
    private ImageView iv_pay_vipcard_sure_type;
    private TextView tv_pay_vipcard_sure_type;
    private TextView tv_pay_vipcard_sure_shuoming;
    private TextView tv_pay_vipcard_sure_changeType;
    private TextView tv_pay_vipcard_sure_commit;

    /**
     * Amount as received in the "total_fee" extra, a decimal string in yuan; it is shown, sent to
     * Alipay and the balance endpoint unchanged, and converted to fen only for WeChat.
     */
    private String sub_money;

    /**
     * Order number from the "out_trade_no" extra; it is the trade number for every payment route
     * and is also stored in the WXOrders singleton.
     */
    private String sub_id;

    /**
     * Selected payment method: 1 balance, 2 WeChat, 3 Alipay; the password popup also labels 4 as
     * points and 5 as member card. It starts at 3, which matches Alipay being the method the
     * commit button uses until the user picks another.
     */
    public int pay_type = 3;
    public View view;
    public View view_pop;
    public ImageView iv_popupwindow_back;
    public LinearLayout ll_popupwindow_linqian;
    public ImageView iv_popupwindow_linqian;
    public ImageView iv_popupwindow_weixin;
    public LinearLayout ll_popupwindow_weinxin;
    public ImageView iv_popupwindow_zhifubao;
    public LinearLayout ll_popupwindow_zhifubao;
    public TextView tv_popupwindow_sure;
    OkHttpManager okHttpManager = OkHttpManager.getInstance(this);
    /**
     * Process-wide order holder; this screen writes sub_id, chongzhi, money, card type and account
     * name into it so that other code can read the pending order.
     */
    WXOrders orders = WXOrders.getInstance();
    private String vipCardType;
    /**
     * Member id sent with the balance payment request; this screen never changes it from "0".
     */
    private String mid="0";
    ImageView iv_shurupop_cancle;
    TextView tv_popup_pay_style;
    TextView tv_shurupop_zhifu_money;
    String jifen_result;
    //支付宝 支付回调
    private Handler mHandler = new Handler() {
        // Handles the result message PayHelper posts after an Alipay payment; only what == 1 is
        // acted on, and its obj must be the raw result string.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // PayResult splits the raw string into result, status and memo; only the
                    // result text is passed on for verification.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // Status "9000" does not finish the purchase here: the result string is first
                    // checked by the server in getYanQianZhiFB, and only a code 200 reply opens
                    // the detail screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getYanQianZhiFB(resultInfo);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ActivityPayVipcardSure.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值提示返回的信息
                            Toast.makeText(ActivityPayVipcardSure.this, memo, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Declared after mHandler because field initializers run in order; placed earlier, PayHelper
     * would receive a null handler.
     */
    private PayHelper payHelper = new PayHelper(this, mHandler);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_vipcard_sure);
        // All three extras must be present; vipCardType in particular is compared with equals in
        // setTextToView.
        Intent intent = getIntent();
        sub_id = intent.getStringExtra("out_trade_no");
        sub_money = intent.getStringExtra("total_fee");
        vipCardType = intent.getStringExtra("vipCardType");
        // The order number goes into the shared order before anything else, so it is set even if a
        // later step throws.
        orders.setSub_id(sub_id);
        // initView must run first: setTextToView writes into the TextViews it looks up.
        initView();
        setTextToView();
        saveActivity();
    }
    //把活动添加到集合
    public void saveActivity(){
        // Adds this screen only when the shared list holds exactly one activity, making it the
        // second entry; with 0 entries, or 2 or more, nothing is added and only the log line is
        // written.
        if(SaveActivtyToPay.activityList1.size()==1){
            Log.d("lkw", "saveActivity: 支付会员卡");
            SaveActivtyToPay.activityList1.add(this);
        }else {
            Log.d("lkw", "saveActivity: 支付会员卡已添加");
        }
    }
    //验签回调处理
    public void getYanQianZhiFB(final String result){
        // Verification runs on a new thread; the OkHttp callback then runs on an OkHttp thread, so
        // the detail screen is started from there rather than from the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                okHttpManager.yanQianZFB(result, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        // The server reply is Base64-encoded; ParseData.base64Parse turns it into
                        // the JSON text read below.
                        string = ParseData.base64Parse(string);
                        Log.d("lkw", "onResponse:支付宝验签返回数据 "+string);
                        if(!string.equals("")&&string!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                int code = jsonObject.optInt("code");
                                // Any code other than 200, a failed request or unparseable JSON
                                // leaves the user on this screen with no message.
                                if(code == 200){
                                    Intent intent = new Intent(ActivityPayVipcardSure.this, ActivityChongZhiDetal.class);
                                    intent.putExtra("type", pay_type);
                                    intent.putExtra("code", 3);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void initView(){

        // The back control is looked up as a plain View, since only its click is used.
        view_payvipcard_back = findViewById(R.id.view_payvipcard_back);

        tv_pay_vipcard_sure_money = (TextView) findViewById(R.id.tv_pay_vipcard_sure_money);
        tv_pay_vipcard_sure_leixing = (TextView) findViewById(R.id.tv_pay_vipcard_sure_leixing);
        iv_pay_vipcard_sure_type = (ImageView) findViewById(R.id.iv_pay_vipcard_sure_type);
        tv_pay_vipcard_sure_type = (TextView) findViewById(R.id.tv_pay_vipcard_sure_type);
        tv_pay_vipcard_sure_shuoming = (TextView) findViewById(R.id.tv_pay_vipcard_sure_shuoming);
        tv_pay_vipcard_sure_changeType = (TextView) findViewById(R.id.tv_pay_vipcard_sure_changeType);
        tv_pay_vipcard_sure_commit = (TextView) findViewById(R.id.tv_pay_vipcard_sure_commit);

        view_payvipcard_back.setOnClickListener(this);

        tv_pay_vipcard_sure_changeType.setOnClickListener(this);
        tv_pay_vipcard_sure_commit.setOnClickListener(this);
    }

    public void setTextToView(){
        // Marks the shared order with chongzhi 3 and the amount, the same 3 sent as "code" to the
        // detail screen after a successful payment.
        orders.setChongzhi(3);
        orders.setMoney(sub_money);
        // Maps card level "1" to "6" onto a display name shown here and a short card name stored
        // in the order; any other value leaves the label at its layout text and the order's card
        // type unchanged.
        if(vipCardType.equals("1")){
            tv_pay_vipcard_sure_leixing.setText("极途会员普通卡");
            orders.setVipCardType("普通卡");
        }else if(vipCardType.equals("2")){
            tv_pay_vipcard_sure_leixing.setText("极途会员银卡");
            orders.setVipCardType("银卡");
        }else if(vipCardType.equals("3")){
            tv_pay_vipcard_sure_leixing.setText("极途会员金卡");
            orders.setVipCardType("金卡");
        }else if(vipCardType.equals("4")){
            tv_pay_vipcard_sure_leixing.setText("极途会员白金卡");
            orders.setVipCardType("白金卡");
        }else if(vipCardType.equals("5")){
            tv_pay_vipcard_sure_leixing.setText("极途会员钻石卡");
            orders.setVipCardType("钻石卡");
        }else if(vipCardType.equals("6")){
            tv_pay_vipcard_sure_leixing.setText("极途会员黑卡");
            orders.setVipCardType("黑卡");
        }
        // The amount is shown exactly as received, e.g. "98.00" stays "98.00"; the password popup
        // later copies this text.
        tv_pay_vipcard_sure_money.setText(sub_money);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back simply closes the screen; no order state is cleared.
            case R.id.view_payvipcard_back:
                finish();
                break;
            case R.id.tv_pay_vipcard_sure_changeType:
                popwindowChangePayTypeShow();
                break;
            case R.id.tv_pay_vipcard_sure_commit:
                //支付接口
                if(pay_type == 1){
                    // Balance payment needs a password; a stored pay_password of "0" is treated as
                    // not yet set and sends the user to ActivitySetPayPassword instead of the
                    // password popup.
                    orders.setZhangHao("零钱");
                    if(UserBean.getInstance().getPay_password().equals("0")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您还未设置支付密码");
                        builder.setPositiveButton("去设置",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(ActivityPayVipcardSure.this, ActivitySetPayPassword.class));
                            }
                        });
                        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create();
                        builder.show();
                    }else {
                        showShuRuPopupZhiFu1();
                    }
                }else if(pay_type == 2){
                    orders.setZhangHao("微信");
                    // WeChat takes the amount in fen as a whole number: "12.5" becomes 1250.0 and
                    // "1250"; "0.29" times 100 is 28.999999999999996, which Math.round brings to
                    // 29, so rounding rather than truncation keeps the cent.
                    double d = Double.parseDouble(sub_money)*100;
                    String money = String.valueOf(Math.round(d));

                    // The device's local IP address is passed with the order number, description
                    // and fen amount; how PayHelper builds the WeChat request is not visible here.
                    payHelper.payWeiXin(sub_id, NetworkHelper.getLocalIpAddress(this),"购买极途洗车会员卡" , money);
                }else if(pay_type == 3){
                    orders.setZhangHao("支付宝");
                    // Alipay takes the amount in yuan as received; the outcome reaches mHandler as
                    // message what 1.
                    payHelper.pay(sub_id, "会员卡", "购买极途洗车会员卡", sub_money);
                 }

                break;
        }
    }
    //改变支付方式
    private void popwindowChangePayTypeShow() {
        // Each call inflates a fresh popup and reassigns the shared view fields, so listeners
        // always point at the newest popup.
        view_pop = LayoutInflater.from(this).inflate(R.layout.popupwindow_pay_vipcard_change, null);
        // This inflated layout is never attached to the screen; it serves only as the anchor view
        // for showAtLocation, and showShuRuPopupZhiFu1 reuses it.
        view = LayoutInflater.from(this).inflate(R.layout.activity_choose_yu_yue, null,
                false);
        iv_popupwindow_back = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_back);
        tv_popupwindow_sure = (TextView) view_pop.findViewById(R.id.tv_popupwindow_sure);
        iv_popupwindow_linqian = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_linqian);
        iv_popupwindow_weixin = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_weixin);
        iv_popupwindow_zhifubao = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_zhifubao);
        ll_popupwindow_linqian = (LinearLayout) view_pop.findViewById(R.id.ll_popupwindow_linqian);
        ll_popupwindow_weinxin = (LinearLayout) view_pop.findViewById(R.id.ll_popupwindow_weinxin);
        ll_popupwindow_zhifubao = (LinearLayout) view_pop.findViewById(R.id.ll_popupwindow_zhifubao);
        // Ticks the row for the current pay_type so the popup opens on the method the main screen
        // shows.
        if (pay_type == 1) {
            iv_popupwindow_linqian.setImageResource(R.mipmap.chose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
        } else if (pay_type == 2) {
            iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.chose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
        } else if (pay_type == 3) {
            iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.chose_pay);
        }

        // Focusable with a background drawable and outside touches enabled, so tapping outside or
        // pressing back dismisses it and runs the dismiss listener below.
        final PopupWindow popupWindow = new PopupWindow(view_pop, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A one-element array, because the anonymous listeners can only capture final locals yet
        // the confirm button must update the value the dismiss listener restores.
        final int[] shown_type = {pay_type};
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity window while the popup is open; the dismiss listener sets the alpha
        // back to 1.
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(view, Gravity.CENTER,
                0, 0);
        popupWindow.showAsDropDown(view_pop);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //添加pop窗口关闭事件，使背景恢复1.0透明度
                pay_type = shown_type[0];
                backgroundAlpha(1f);

            }
        });

        // The back arrow only dismisses, so the dismiss listener puts pay_type back to the method
        // shown before opening.
        iv_popupwindow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // pay_type has already changed on the row tap. This button copies the chosen method onto
        // the main screen and keeps it; closing any other way puts back the method shown.
        tv_popupwindow_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//把选择的支付方式显示到界面
                shown_type[0] = pay_type;
                if (pay_type == 1) {
                    iv_pay_vipcard_sure_type.setImageDrawable(getResources().getDrawable(R.mipmap.lingqian_pay));
                    tv_pay_vipcard_sure_type.setText(getString(R.string.lingqian_pay));
                    tv_pay_vipcard_sure_shuoming.setText(getString(R.string.lingqian_pay_shuoming));
                } else if (pay_type == 2) {
                    iv_pay_vipcard_sure_type.setImageDrawable(getResources().getDrawable(R.mipmap.wxcz));
                    tv_pay_vipcard_sure_type.setText(getString(R.string.weixin_pay));
                    tv_pay_vipcard_sure_shuoming.setText(getString(R.string.weixin_pay_shuoming));
                } else if (pay_type == 3) {
                    iv_pay_vipcard_sure_type.setImageDrawable(getResources().getDrawable(R.mipmap.zhifuba_pay));
                    tv_pay_vipcard_sure_type.setText(getString(R.string.zhifubao_pay));
                    tv_pay_vipcard_sure_shuoming.setText(getString(R.string.zhifubao_pay_shuoming));
                }

                popupWindow.dismiss();
            }
        });
        // Each row tap writes pay_type immediately and moves the tick; the choice is kept only if
        // the confirm button is pressed before closing.
        ll_popupwindow_linqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 1;
                iv_popupwindow_linqian.setImageResource(R.mipmap.chose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
            }
        });
        ll_popupwindow_weinxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 2;
                iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.chose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
            }
        });
        ll_popupwindow_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 3;
                iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.chose_pay);
            }
        });

    }
    //输入密码，支付
    public void showShuRuPopupZhiFu1() {
        // Shown only for pay_type 1 from the commit button; it reuses the same view_pop field as
        // the method popup.
        view_pop = LayoutInflater.from(this).inflate(R.layout.popuppay, null);

        final PopupWindow popupWindow = new PopupWindow(view_pop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        // Anchored on the view inflated by popwindowChangePayTypeShow, the layout that method set
        // up as anchor.
        popupWindow.showAtLocation(view, Gravity.BOTTOM,
                0, 0);
        popupWindow.showAsDropDown(view_pop);
        final PasswordView pwdView = (PasswordView) view_pop.findViewById(R.id.pwd_view);
        tv_popup_pay_style = (TextView) pwdView.findViewById(R.id.tv_popup_pay_style_pwd);
        iv_shurupop_cancle = (ImageView) pwdView.findViewById(R.id.iv_shurupop_cancle);
        tv_shurupop_zhifu_money = (TextView) pwdView.findViewById(R.id.tv_shurupop_zhifu_money_pwd);

        // Copies the amount text from the main screen, so the popup shows the same string as
        // sub_money.
        tv_shurupop_zhifu_money.setText(tv_pay_vipcard_sure_money.getText().toString());
        // Labels the popup for any of five methods, although the commit button opens it only for
        // balance.
        if(pay_type == 1){
            tv_popup_pay_style.setText(getString(R.string.lingqian_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.lingqian_pay,0,0,0);
        }else if(pay_type == 2){
            tv_popup_pay_style.setText(getString(R.string.weixin_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.wxcz,0,0,0);
        }else if(pay_type == 3){
            tv_popup_pay_style.setText(getString(R.string.zhifubao_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.zfbcz,0,0,0);
        }else if(pay_type == 4){
            tv_popup_pay_style.setText(getString(R.string.jifen_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.jifen_pay,0,0,0);
        }else if(pay_type == 5){
            tv_popup_pay_style.setText(getString(R.string.huiyuanka_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.huiyuanka_pay,0,0,0);
        }

        /**加对回调接口的监听*/
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                //在这里做结果判断
                showProgressDialog();
                // Only balance (1) and points (4) send a request; methods 2, 3 and 5 do nothing
                // here and the popup just closes.
                if (pay_type == 1){
                    ZhifuHttp("零钱", pwdView.getStrPassword());
                } else if (pay_type == 2 || pay_type==3){

                }else if(pay_type == 4){
                    ZhifuHttp("积分", pwdView.getStrPassword());
                }else if(pay_type ==5){

                }
                // ZhifuHttp only starts the request, and its reply is handled in its callback, not
                // here, so the progress dialog and popup close straight after starting it.
                dismissProgressDialog();
                popupWindow.dismiss();
            }
        });
        /*点击x*/
        pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing through the close icon also runs the dismiss listener, which restores
                // the window alpha.
                popupWindow.dismiss();
            }
        });

        //添加pop窗口关闭事件，使背景恢复1.0透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });
    }
    /*支付接口*/
    private void ZhifuHttp(String zhifuType, String pay_password) {
        // Sends method name, order number, member id, amount in yuan and the entered password; on
        // failure only a "支付失败" message is shown.
        okHttpManager.zhifuPay(zhifuType, sub_id, mid, sub_money, pay_password, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("支付失败",ActivityPayVipcardSure.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The result is kept in a final local so the Runnable posted below reads this reply.
                final String jifen_result = ParseData.base64Parse(response.body().string());
                Log.d("lkw", "onResponse: "+jifen_result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The UI-thread Runnable parses the reply so the Toast and the new
                        // activity are created on the main thread.
                        if(jifen_result!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(jifen_result);
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                // Success needs both code 200 and a "data" object; with code 200
                                // but no data the user sees the message and stays on this screen.
                                if(code ==200){

                                    JSONObject data = jsonObject.optJSONObject("data");
                                    if(data!=null){
                                        String vip_card_base_balance = data.optString("vip_card_base_balance");
                                        Log.d("lkw", "run: "+vip_card_base_balance);

                                        Intent intent = new Intent(ActivityPayVipcardSure.this, ActivityChongZhiDetal.class);
                                        intent.putExtra("type", pay_type);
                                        intent.putExtra("code", 3);
                                        startActivity(intent);
                                    }
                                }

                                // The server's message is shown after every parsed reply, success
                                // or not, and on success it appears while the detail screen opens.
                                Toast.makeText(ActivityPayVipcardSure.this, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

    }
    /*
    * 设置添加屏幕的背景透明度
    * */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the whole activity window's alpha: 0.5 while a popup is up and 1 when it closes;
        // both popups rely on this to dim and undim.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
