/*
 * Shows the payment confirmation screen for a car insurance order and carries out the payment.
 * onCreate reads the intent's type extra: "1" takes the order number and amounts from intent
 * extras, and any other value takes the amounts from the Calculators singleton and leaves the
 * order to be created later. The user picks online or offline mode with two radio buttons
 * (upOrDown) and a pay method in a popup (pay_type). The commit button then either uploads the
 * file and closes the screens stacked in SaveActivtyToPay.activityList1, or creates an order if
 * none is known and pays it with balance or card (password popup), WeChat, or Alipay. Replies from
 * balance, card and Alipay verification fill the shared WXOrders singleton before
 * ActivityChongZhiDetal is started with the current pay_type.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Activity.ActivityChongZhiDetal;
import com.example.administrator.jtxcapp.Activity.BaseActivity;
import com.example.administrator.jtxcapp.Beans.Calculators;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.PayUI.OnPasswordInputFinish;
import com.example.administrator.jtxcapp.PayUI.PasswordView;
import com.example.administrator.jtxcapp.Setting.ActivitySetPayPassword;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.PayHelper;
import com.example.administrator.jtxcapp.Utils.PayResult;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.Utils.WXOrders;
import com.example.administrator.jtxcapp.helper.NetworkHelper;
import com.example.administrator.jtxcapp.helper.SaveActivtyToPay;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPaysureCal extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Mode flag: 0 means online payment, which is the default, and 1 means offline. Only
     * onCheckedChanged changes it, and onClick reads it to choose what the two buttons do.
     */
    private int upOrDown = 0;
    /**
     * Starts at 3, so Alipay is selected until the user confirms another method in the popup. The
     * password popup also has a label for 4, which no row in the method popup sets.
     */
    public int pay_type = 3;//支付方式:1:零钱,2:微信钱包,3:支付宝,5:随心卡
    private ImageView iv_paysureCal_type;
    private TextView tv_paysureCal_type, tv_paysureCal_shuoming, tv_paysureCal_changeType, tv_paysureCal_commit, tv_paysureCal_total, tv_paysureCal_qiangzhiprice, tv_paysureCal_shangyeprice;
    private LinearLayout ll_paysure_cal;
    /**
     * Singleton holding the online order's amounts. It is read in onCreate when type is not "1".
     */
    private Calculators calculators;
    private RadioButton rbtn_paysure_cal1,rbtn_paysure_cal2;
    public ImageView iv_popupwindow_back;
    public TextView tv_popupwindow_sure;
    public LinearLayout ll_popupwindow_linqian, ll_popupwindow_weinxin, ll_popupwindow_zhifubao, ll_popupwindow_huiyuanka;
    public ImageView iv_popupwindow_linqian, iv_popupwindow_weixin, iv_popupwindow_zhifubao, iv_popupwindow_huiyuanka;
    TextView tv_shurupop_zhifu_money, tv_popup_pay_style;
    ImageView iv_shurupop_cancle;
    /**
     * view_pop is re-inflated by each popup. view is set only in popwindowChangePayTypeShow, and
     * showShuRuPopupZhiFu1 also uses it as its anchor, so the method popup has to have been opened
     * before the password popup.
     */
    View view, view_pop;
    /**
     * Compared with "1" in onCreate and saveActivity. It must be present in the starting intent,
     * because equals is called on it.
     */
    String type;//线下支付字段
    String ins_total_money;
    /**
     * When null or empty, getUpPayToOrder first uploads the file to create an order and stores the
     * returned number here. Once set, a later commit pays that same order.
     */
    String ins_ord_num;
    String ins_money;
    String sali_money;
    /**
     * Sent by lijitoubaoHttp and deleted after a 200 reply. It may be null when the intent has no
     * file extra.
     */
    private File file;//线下提保传过来的文件

    OkHttpManager okHttpManager = OkHttpManager.getInstance(this);//网络
    String jifen_result;
    String integral;//积分
    String rebate_balance;//返利
    /**
     * Shared singleton that the result screen reads. Each success path fills it before
     * ActivityChongZhiDetal is started.
     */
    WXOrders wxOrders = WXOrders.getInstance();//微信支付所有数据
    String ins_date;//时间
    String storeName;//门店名称
    public RadioGroup paysure_radioGroup;
    /**
     * Derived from change_class in payVipCard. change_class is only ever "车险" here, so the value
     * sent is "3".
     */
    String class_int;
    String change_class = "车险";
    /**
     * Passed as the first argument of payVipCardHttp, unchanged everywhere in this class.
     */
    String mid = "0";//会员卡支付必须参数(0是默认参数)
    String money;//支付金额
    /**
     * Checked only once, in initView during onCreate. It has to be set before that point to hide
     * the mode radio group.
     */
    public int comeFrom;//从另外一个类转发过来



    /**
     * 5.支付宝支付
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // Status "9000" sends the result text to the server for verification, "8000"
                    // shows a still-confirming toast, and any other status shows the returned
                    // memo.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getYanQianZhiFB(resultInfo);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(ActivityPaysureCal.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActivityPaysureCal.this, memo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Built in a field initializer after mHandler, so PayHelper receives a handler that is already
     * created. pay() results come back through mHandler with what 1.
     */
    public PayHelper payHelper = new PayHelper(this, mHandler);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before the type branch below, because that branch writes into the text
        // views that initView looks up.
        setContentView(R.layout.activity_paysure_cal);
        calculators = Calculators.getInstance();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");//类型判断是上提保还是线下提保
        file = (File) intent.getSerializableExtra("file");
        initView();
        // Offline-origin orders hide the mode radio group, so upOrDown stays 0. Commit then
        // reaches the else branch of getUpPayToOrder, because ins_ord_num already comes from the
        // extras.
        if (type.equals("1")) {//判断是否来自线下提保
            paysure_radioGroup.setVisibility(View.GONE);//传入1线下，2是线上
            ins_total_money = intent.getStringExtra("ins_total_money");//订单金额
            ins_ord_num = intent.getStringExtra("ins_ord_num");//订单号
            ins_money = intent.getStringExtra("ins_money");//商业险保费
            sali_money = intent.getStringExtra("sali_money");//强制险保费
            Log.d("lkw", "onCreate: 线下传出的订单号：" + ins_ord_num);
            Log.d("lkw", "onCreate: 线下传出的订单金额：" + ins_total_money);
            tv_paysureCal_total.setText(ins_total_money + "元");//订单金额
            tv_paysureCal_qiangzhiprice.setText(sali_money + "元");//强制险价格
            tv_paysureCal_shangyeprice.setText(ins_money + "元");//商业险价格
        } else {
            // Online branch: ins_ord_num stays null, so the first commit uploads the file and
            // creates the order before paying.
            tv_paysureCal_total.setText(calculators.getShijizhifu() + "元");//订单金额
            tv_paysureCal_qiangzhiprice.setText(calculators.getQingzhibaoxianprice() + "元");//强制险价格
            tv_paysureCal_shangyeprice.setText(calculators.getShangyebapoxian_xujiaPrice() + "元");//商业险价格
        }

        // Registers this screen in the shared list so that a successful offline submit can finish
        // it together with the earlier screens.
        saveActivity();//保存活动

    }

    /**
     * Adds this activity to the shared list only when the list already holds exactly one entry or
     * type is "1". For example, a list with one earlier screen grows to two. An empty list with
     * type "2" stays empty, and the screen is then not finished by the offline success loop.
     */
    public void saveActivity() {
        if ((SaveActivtyToPay.activityList1.size() == 1 )|| type.equals("1"))
        {
            SaveActivtyToPay.activityList1.add(this);
            Log.d("lkw", "saveActivity: 车险支付");
        }else {
            Log.d("lkw", "saveActivity: 车险支付无法添加");
        }
    }


    private void initView() {
        // The back view only closes this screen, and any order number created so far is dropped
        // with it.
        findViewById(R.id.view_paysureCal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_paysureCal_total = (TextView) findViewById(R.id.tv_paysureCal_total);
        tv_paysureCal_qiangzhiprice = (TextView) findViewById(R.id.tv_paysureCal_qiangzhiprice);
        tv_paysureCal_shangyeprice = (TextView) findViewById(R.id.tv_paysureCal_shangyeprice);
        paysure_radioGroup = findViewById(R.id.paysure_radioGroup);

        iv_paysureCal_type = (ImageView) findViewById(R.id.iv_paysureCal_type);
        tv_paysureCal_type = (TextView) findViewById(R.id.tv_paysureCal_type);
        tv_paysureCal_shuoming = (TextView) findViewById(R.id.tv_paysureCal_shuoming);
        tv_paysureCal_changeType = (TextView) findViewById(R.id.tv_paysureCal_changeType);
        tv_paysureCal_commit = (TextView) findViewById(R.id.tv_paysureCal_commit);
        tv_paysureCal_changeType.setOnClickListener(this);//更换支付方式
        tv_paysureCal_commit.setOnClickListener(this);//提交订单
        ll_paysure_cal = findViewById(R.id.ll_paysure_cal);//线下支付流程
        rbtn_paysure_cal1 = findViewById(R.id.rbtn_paysure_cal1);
        // Both radio buttons report to onCheckedChanged, which switches upOrDown and the button
        // texts.
        rbtn_paysure_cal1.setOnCheckedChangeListener(this);//线下支付点击触发
        rbtn_paysure_cal2 = findViewById(R.id.rbtn_paysure_cal2);
        rbtn_paysure_cal2.setOnCheckedChangeListener(this);//线上支付点击触发

        if (comeFrom==1){//comeFrom为1时不显示线上/线下支付选择
            findViewById(R.id.paysure_radioGroup).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_paysureCal_changeType://更换支付方式
                if (upOrDown == 0) {
                    popwindowChangePayTypeShow();
                } else {
                    showHelpDialog("线下支付流程", getResources().getString(R.string.pay_sure_cal));
                }
                break;
            case R.id.tv_paysureCal_commit://提交订单
                if (upOrDown == 0) {
                    getUpPayToOrder();

                } else if (upOrDown == 1) {
                    // Offline submit: the file upload runs on a new thread, and the progress
                    // dialog is closed in both callbacks.
                    showProgressDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OkHttpManager.getInstance(ActivityPaysureCal.this).lijitoubaoHttp(file, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    dismissProgressDialog();
                                    Log.d("lkw", "onFailure: " + e.getMessage());
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    dismissProgressDialog();
                                    String string = response.body().string();
                                    // The server reply body is decoded with ParseData.base64Parse
                                    // before it is parsed as JSON. A null or empty result is
                                    // ignored silently.
                                    string = ParseData.base64Parse(string);
                                    Log.d("lkw", "onResponse: 线下订单生成：" + string);
                                    if (string != null && !string.equals("")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(string);
                                            int code = jsonObject.optInt("code");
                                            if (code == 200) {
                                                // Finishes every listed screen. The size is read
                                                // again on each pass, and at the last index the list
                                                // is cleared and this screen is finished too. With
                                                // two entries: i=0 finishes the first, i=1 finishes
                                                // the second, clears the list and finishes this, and
                                                // the check 2 < 0 ends the loop.
                                                if (SaveActivtyToPay.activityList1.size() != 0) {
                                                    for (int i = 0; i < SaveActivtyToPay.activityList1.size(); i++) {
                                                        SaveActivtyToPay.activityList1.get(i).finish();
                                                        Log.d("lkw", "finishActivity: " + (i + 1));
                                                        if (i == SaveActivtyToPay.activityList1.size() - 1) {
                                                            SaveActivtyToPay.activityList1.clear();
                                                            Log.d("lkw", "finishActivity: 清空");
                                                            finish();
                                                        }
                                                    }
                                                }
                                                // The list is always empty here after a 200 reply.
                                                // If it was empty from the start, no screen, this
                                                // one included, was finished.
                                                if (SaveActivtyToPay.activityList1.size() == 0) {
                                                    SaveActivtyToPay.activityList1.clear();//清空集合
                                                    Log.d("lkw", "finishActivity: " + SaveActivtyToPay.activityList1.size());
                                                }

                                                // The uploaded file is removed only after a 200
                                                // reply. On failure or any other code it stays on
                                                // disk.
                                                if (file != null && file.exists()) {
                                                    file.delete();
                                                }
                                            } else if (code == 499) {
                                                // Code 499 is handed to Tools.token. Other codes
                                                // produce no message.
                                                Tools.token(ActivityPaysureCal.this);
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
                break;
            default:
                break;
        }
    }

    /**
     * Bottom sheet with a title and text, used for the offline help. root is a fresh inflation of
     * this screen's layout and is used only as the parent argument of showAtLocation.
     */
    private void showHelpDialog(String title, String message) {//一个简易提示框
        final View popupView = LayoutInflater.from(this).inflate(R.layout.cal_popupwinow, null);
        final View  root=LayoutInflater.from(this).inflate(R.layout.activity_paysure_cal, null);
        final PopupWindow popupWindow=new PopupWindow(popupView,
               ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setContentView(popupView);

        TextView txtTitle = (TextView) popupView.findViewById(R.id.cal_popup_title);
        TextView txtContent = (TextView) popupView.findViewById(R.id.cal_popup_content);
        txtTitle.setText(title);
        txtContent.setText(message);

        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        //设置背景颜色变暗
        backgroundAlpha(0.5f);
        //点击内容区域上方时关闭
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A lift of the finger above the top edge of ll_pop_help inside the popup closes
                // it. For example, with that top at 300, a lift at y=120 dismisses and a lift at
                // y=450 does not. Every touch is consumed by returning true.
                int height = popupView.findViewById(R.id.ll_pop_help).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && y < height) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });
        //增加popWindow消失事件监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);//恢复透明度
            }
        });

    }



    /**
     * 1.弹出支付方式选择的框
     */
    private void popwindowChangePayTypeShow() {
        view_pop = LayoutInflater.from(ActivityPaysureCal.this).inflate(R.layout.popupwindow_pay_type_change_cal, null);
        view = LayoutInflater.from(ActivityPaysureCal.this).inflate(R.layout.activity_choose_yu_yue, null, false);
        iv_popupwindow_back = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_cal_back);
        tv_popupwindow_sure = (TextView) view_pop.findViewById(R.id.tv_popupwindow_cal_sure);
        iv_popupwindow_linqian = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_cal_linqian);
        iv_popupwindow_weixin = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_cal_weixin);
        iv_popupwindow_zhifubao = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_cal_zhifubao);
        iv_popupwindow_huiyuanka = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_huiyuanka);

        ll_popupwindow_linqian = (LinearLayout) view_pop.findViewById(R.id.ll_popupwindow_cal_linqian);
        ll_popupwindow_weinxin = (LinearLayout) view_pop.findViewById(R.id.ll_popupwindow_cal_weinxin);
        ll_popupwindow_zhifubao = (LinearLayout) view_pop.findViewById(R.id.ll_popupwindow_cal_zhifubao);
        ll_popupwindow_huiyuanka = (LinearLayout) view_pop.findViewById(R.id.ll_popupwindow_huiyuanka);

        //支付方式:1:零钱,2:微信钱包,3:支付宝,5:随心卡
        if (pay_type == 1) {
            iv_popupwindow_linqian.setImageResource(R.mipmap.chose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
        } else if (pay_type == 2) {
            iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.chose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
        } else if (pay_type == 3) {
            iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.chose_pay);
            iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
        } else if (pay_type == 5) {
            iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
            iv_popupwindow_huiyuanka.setImageResource(R.mipmap.chose_pay);
        }


        final PopupWindow popupWindow = new PopupWindow(view_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // One-element array because the anonymous listeners must change it and Java only lets them
        // capture effectively final locals. It holds the value that onDismiss restores. Example:
        // pay_type 3, tap the WeChat row, pay_type becomes 2, tap back, and onDismiss sets it back
        // to 3. Tap sure instead, and shown_type becomes 2, so 2 is kept.
        final int[] shown_type = {pay_type};
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //点击背景（除了popuwindow窗口的其他区域） 关闭popuwindow
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.showAsDropDown(view_pop);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every way of closing: back icon, outside touch or sure. Only sure first
                // copies the new pay_type into shown_type.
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
        // Applies the chosen pay_type to the main screen and keeps it. pay_type was already set by
        // the row taps; closing any other way puts back the one the main screen shows.
        tv_popupwindow_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown_type[0] = pay_type;
                if (pay_type == 1) {
                    iv_paysureCal_type.setImageDrawable(getResources().getDrawable(R.mipmap.lingqian_pay));
                    tv_paysureCal_type.setText(getString(R.string.lingqian_pay));
                    tv_paysureCal_shuoming.setText(getString(R.string.lingqian_pay_shuoming));
                } else if (pay_type == 2) {
                    iv_paysureCal_type.setImageDrawable(getResources().getDrawable(R.mipmap.wxcz));
                    tv_paysureCal_type.setText(getString(R.string.weixin_pay));
                    tv_paysureCal_shuoming.setText(getString(R.string.weixin_pay_shuoming));
                } else if (pay_type == 3) {
                    iv_paysureCal_type.setImageDrawable(getResources().getDrawable(R.mipmap.zhifuba_pay));
                    tv_paysureCal_type.setText(getString(R.string.zhifubao_pay));
                    tv_paysureCal_shuoming.setText(getString(R.string.zhifubao_pay_shuoming));
                } else if (pay_type == 5) {
                    iv_paysureCal_type.setImageDrawable(getResources().getDrawable(R.mipmap.huiyuanka));
                    tv_paysureCal_type.setText(getString(R.string.huiyuanka_pay));
                    tv_paysureCal_shuoming.setText(getString(R.string.huiyuanka_pay_shuoming));
                }
                popupWindow.dismiss();
            }
        });
        ll_popupwindow_linqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pay_type changes as soon as a row is tapped. Closing with the back icon puts
                // back the old value. Only the sure button refreshes the icon and texts on the
                // main screen and keeps the new value.
                pay_type = 1;
                iv_popupwindow_linqian.setImageResource(R.mipmap.chose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_huiyuanka.setImageResource(R.mipmap.nochose_pay);
            }
        });
        // Same pattern as the balance row above, with value 2. The other rows follow with 3 and 5.
        ll_popupwindow_weinxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 2;
                iv_popupwindow_linqian.setImageResource(R.mipmap.nochose_pay);
                iv_popupwindow_weixin.setImageResource(R.mipmap.chose_pay);
                iv_popupwindow_zhifubao.setImageResource(R.mipmap.nochose_pay);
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
                iv_popupwindow_huiyuanka.setImageResource(R.mipmap.chose_pay);
            }
        });
    }

    /**
     * 2.零钱、随心卡弹出输入支付密码的
     */
    public void showShuRuPopupZhiFu1() {
        view_pop = LayoutInflater.from(ActivityPaysureCal.this).inflate(R.layout.popuppay, null);
        /*popupWindow实例化*/
        final PopupWindow popupWindow = new PopupWindow(view_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        /*点击背景（除了popuwindow窗口的其他区域）           关闭popuwindow*/
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.showAsDropDown(view_pop);
        //初始化控件
        final PasswordView pwdView = (PasswordView) view_pop.findViewById(R.id.pwd_view);
        tv_popup_pay_style = (TextView) pwdView.findViewById(R.id.tv_popup_pay_style_pwd);
        iv_shurupop_cancle = (ImageView) pwdView.findViewById(R.id.iv_shurupop_cancle);
        tv_shurupop_zhifu_money = (TextView) pwdView.findViewById(R.id.tv_shurupop_zhifu_money_pwd);
        tv_shurupop_zhifu_money.setText(ins_total_money);

        // Sets only the label and icon. Values outside 1 to 5 keep the layout's default text.
        if (pay_type == 1) {
            tv_popup_pay_style.setText(getString(R.string.lingqian_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.lingqian_pay, 0, 0, 0);
        } else if (pay_type == 2) {
            tv_popup_pay_style.setText(getString(R.string.weixin_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.wxcz, 0, 0, 0);
        } else if (pay_type == 3) {
            tv_popup_pay_style.setText(getString(R.string.zhifubao_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.zfbcz, 0, 0, 0);
        } else if (pay_type == 4) {
            tv_popup_pay_style.setText(getString(R.string.jifen_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.jifen_pay, 0, 0, 0);
        } else if (pay_type == 5) {
            tv_popup_pay_style.setText(getString(R.string.huiyuanka_pay));
            tv_popup_pay_style.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.huiyuanka_pay, 0, 0, 0);
        }
        //设置文本输入的监听事件
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // pay_type 1 sends the password with ZhifuHttp and pay_type 5 sends it with
                // payVipCard. pay_type 2 and 3 send nothing from here.
                showProgressDialog();
                //零钱支付
                if (pay_type == 1) {
                    ZhifuHttp("零钱", pwdView.getStrPassword());
                } else if (pay_type == 2) {
                    //微信支付

                } else if (pay_type == 3) {
                    //支付宝支付

                } else if (pay_type == 5) {
                    //随心卡支付
                    payVipCard(pwdView.getStrPassword());
                }
                // Closed as soon as the pay calls return. Their replies are handled later in the
                // callbacks of ZhifuHttp and payVipCard.
                dismissProgressDialog();
                popupWindow.dismiss();
            }
        });
        pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * 5.立即支付
     */
    public void getUpPayToOrder() {
        if (ins_ord_num == null || ins_ord_num.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpManager.getInstance(ActivityPaysureCal.this).lijitoubaoHttp(file, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            dismissProgressDialog();
                            Log.d("lkw", "onFailure: " + e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            dismissProgressDialog();
                            String string = response.body().string();
                            string = ParseData.base64Parse(string);
                            Log.d("lkw", "onResponse: " + string);
                            if (string != null && !string.equals("")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    int code = jsonObject.optInt("code");
                                    if (code == 200) {
                                        // Stores the new order's number, amount (pay_ins_money)
                                        // and date in fields. The password popup, WXOrders and the
                                        // later pay calls read them from there.
                                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                        ins_ord_num = jsonObject1.optString("ins_ord_num");
                                        ins_total_money = jsonObject1.optString("pay_ins_money");
                                        ins_date = jsonObject1.optString("ins_date");
                                        if (pay_type == 1) {
                                            // Dialogs and popups must be created on the main
                                            // thread, so the password check for balance and card
                                            // is posted with runOnUiThread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same check as in the else branch below: without a
                                                    // pay password the dialog offers
                                                    // ActivitySetPayPassword, and otherwise the password
                                                    // popup opens.
                                                    if (UserBean.getInstance().getPay_password().equals("0")) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPaysureCal.this);
                                                        builder.setTitle("温馨提示");
                                                        builder.setMessage("您还未设置支付密码");
                                                        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                startActivity(new Intent(ActivityPaysureCal.this, ActivitySetPayPassword.class));
                                                            }
                                                        });
                                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        });
                                                        builder.create();
                                                        builder.show();
                                                    } else {
                                                        showShuRuPopupZhiFu1();
                                                    }
                                                }
                                            });
                                        } else if (pay_type == 2) {
                                            wxOrders.setSub_id(ins_ord_num);
                                            wxOrders.setMoney(ins_total_money);
                                            wxOrders.setCar_num(Calculators.getInstance().getPlate());
                                            wxOrders.setChange_class("车险");
                                            wxOrders.setOrder_date(ins_date);
                                            wxOrders.setChongzhi(2);
                                            // The pay_ins_money yuan string from the order reply
                                            // is passed in fen (×100), like the other payWeiXin calls.
                                            // wxOrders is filled first with the order number,
                                            // amount, plate, class and date.
                                            payHelper.payWeiXin(ins_ord_num, NetworkHelper.getLocalIpAddress(ActivityPaysureCal.this), "车险", String.valueOf(Math.round(Double.parseDouble(ins_total_money) * 100)));

                                        } else if (pay_type == 3) {
                                            // Alipay takes the yuan amount string as returned,
                                            // with no conversion to fen. The result arrives in
                                            // mHandler.
                                            payHelper.pay(ins_ord_num, "车险", "购买极途洗车车险", ins_total_money);
                                        } else if (pay_type == 5) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (UserBean.getInstance().getPay_password().equals("0")) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPaysureCal.this);
                                                        builder.setTitle("温馨提示");
                                                        builder.setMessage("您还未设置支付密码");
                                                        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                startActivity(new Intent(ActivityPaysureCal.this, ActivitySetPayPassword.class));
                                                            }
                                                        });
                                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        });
                                                        builder.create();
                                                        builder.show();
                                                    } else {
                                                        showShuRuPopupZhiFu1();
                                                    }
                                                }
                                            });
                                        }
                                        // Runs for every pay method once the order exists, so the
                                        // upload is not repeated. It also happens before the
                                        // payment itself has completed.
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }).start();

        } else {
            // Reached when ins_ord_num came from the extras or from an earlier order reply, so no
            // upload is made.
            if (pay_type == 1) {
                if (UserBean.getInstance().getPay_password().equals("0")) {//0代表没有设置密码，反之已经设置密码
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPaysureCal.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("您还未设置支付密码");
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ActivityPaysureCal.this, ActivitySetPayPassword.class));
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    showShuRuPopupZhiFu1();
                }


            } else if (pay_type == 2) {
                // Only the value 2 is stored in wxOrders on this path. The order number, amount,
                // plate and date stay as they were, unlike the order-creating path above.
                wxOrders.setChongzhi(2);
                // Converts the yuan text to fen for WeChat, so "99.5" becomes 9950. It is rounded,
                // as "4096.15" * 100 is 409614.99999999994. A null or non-numeric amount
                // throws NumberFormatException.
                String money = String.valueOf(Math.round(Double.parseDouble(ins_total_money) * 100));
                payHelper.payWeiXin(ins_ord_num, NetworkHelper.getLocalIpAddress(this), "车险", money);//转化分
            } else if (pay_type == 3) {
                // Same Alipay call as after order creation, with the existing order number and the
                // yuan amount.
                payHelper.pay(ins_ord_num, "车险", "极途洗车购买车险", ins_total_money);
            } else if (pay_type == 5) {
                // Card payment needs the same pay password as balance, so the check and popup
                // match the pay_type 1 branch.
                if (UserBean.getInstance().getPay_password().equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPaysureCal.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("您还未设置支付密码");
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ActivityPaysureCal.this, ActivitySetPayPassword.class));
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    showShuRuPopupZhiFu1();
                }
            }
        }

    }

    /**
     * 6.支付宝验签
     */
    public void getYanQianZhiFB(final String result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(ActivityPaysureCal.this).yanQianZFB(result, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string_all = response.body().string();
                        String string = ParseData.base64Parse(string_all);
                        Log.d("lkw", "onResponse:支付宝验签返回数据 " + string);
                        if (string != null && !string.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                    if (jsonObject1 != null) {
                                        integral = jsonObject1.optString("integral");//积分
                                        rebate_balance = jsonObject1.optString("rebate_balance");//返利
                                        wxOrders.setIntegral(integral);//获得积分
                                        wxOrders.setRebateMoney(rebate_balance);//返利
                                    }
                                    // Started even when the reply has no data object. In that case
                                    // wxOrders keeps its integral and rebate values from before.
                                    Intent intent = new Intent(ActivityPaysureCal.this, ActivityChongZhiDetal.class);
                                    intent.putExtra("type", pay_type);
                                    intent.putExtra("code", 2);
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

    /**
     * 7.零钱支付
     */
    private void ZhifuHttp(String zhifuType, String pay_password) {
        okHttpManager.zhifuPay(
                zhifuType, ins_ord_num, "0", ins_total_money, pay_password, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("支付失败", ActivityPaysureCal.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Local final copy so the Runnable below can read the decoded reply.
                        final String jifen_result = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: " + jifen_result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (jifen_result != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(jifen_result);
                                        int code = jsonObject.optInt("code");
                                        String message = jsonObject.optString("message");
                                        // On 200 with a data object, wxOrders is filled from the
                                        // reply's keys (ord_num, PayMoney, project, car_num,
                                        // integral, rebate_balance, date) before the result screen
                                        // opens.
                                        if (code == 200) {
                                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                            if (jsonObject1 != null) {
                                                wxOrders.setSub_id(jsonObject1.optString("ord_num"));//订单号
                                                wxOrders.setMoney(jsonObject1.optString("PayMoney"));//支付金额
                                                wxOrders.setChange_class(jsonObject1.optString("project"));//项目类别
                                                wxOrders.setCar_num(jsonObject1.optString("car_num"));//车牌号
                                                wxOrders.setIntegral(jsonObject1.optString("integral"));//获得积分
                                                wxOrders.setRebateMoney(jsonObject1.optString("rebate_balance"));//返利

                                                wxOrders.setOrder_date(jsonObject1.optString("date"));//日期
                                                Log.d("lkw", "run: " + wxOrders.toString());
                                                Intent intent = new Intent(ActivityPaysureCal.this, ActivityChongZhiDetal.class);
                                                intent.putExtra("type", pay_type);
                                                intent.putExtra("code", 2);
                                                startActivity(intent);

                                            }
                                        }
                                        // Shown for every reply that parses, success included,
                                        // with the server's message text.
                                        Toast.makeText(ActivityPaysureCal.this, message, Toast.LENGTH_SHORT).show();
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
     * 8.会员卡支付的方法
     */
    private void payVipCard(final String pay_password) {
        if (change_class.equals("洗车")) {
            class_int = "1";
        } else if (change_class.equals("保养")) {
            class_int = "2";
        } else if (change_class.equals("车险")) {
            class_int = "3";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                okHttpManager.payVipCardHttp(mid, ins_ord_num, ins_total_money, class_int, pay_password, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("支付失败", ActivityPaysureCal.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        string = ParseData.base64Parse(string);
                        Log.d("lkw", "onResponse: 会员卡支付返回数据：" + string);
                        if (string != null && !string.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                final int code = jsonObject.optInt("code");
                                final String message = jsonObject.optString("message");
                                // The card reply uses different keys from balance (order_num,
                                // pay_money, plate_number) for the same wxOrders fields. With no
                                // data object on a 200 reply, nothing happens.
                                if (code == 200) {
                                    JSONObject jsonData = jsonObject.optJSONObject("data");
                                    if (jsonData != null) {
                                        wxOrders.setSub_id(jsonData.optString("order_num"));
                                        wxOrders.setMoney(jsonData.optString("pay_money"));//支付金额
                                        wxOrders.setChange_class(jsonData.optString("project"));//项目类别
                                        wxOrders.setCar_num(jsonData.optString("plate_number"));//车牌号
                                        wxOrders.setIntegral(jsonData.optString("integral"));//获得的积分
                                        wxOrders.setRebateMoney(jsonData.optString("rebate_balance"));//返利

                                        wxOrders.setOrder_date(jsonData.optString("date"));//日期
                                        Intent intent = new Intent(ActivityPaysureCal.this, ActivityChongZhiDetal.class);
                                        intent.putExtra("type", pay_type);
                                        intent.putExtra("code", 2);
                                        startActivity(intent);
                                    }
                                } else {
                                    // Error messages from the server are posted to the main
                                    // thread, because Toast needs a Looper thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ActivityPaysureCal.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });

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

    /**
     * 9.设置窗口背景透明度，小于1时变暗
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 10.监听单选组件状态
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            // The mode follows the button that becomes checked. Checking rbtn_paysure_cal1
            // switches to offline (upOrDown 1), and checking rbtn_paysure_cal2 switches back to
            // online (0). A button losing its check changes nothing here.
            case R.id.rbtn_paysure_cal1: {
                // Offline mode hides ll_paysure_cal, the method row. It also turns the change link
                // into the help link and makes commit upload the file without any payment.
                if (isChecked) {
                    upOrDown = 1;//下提保
                    tv_paysureCal_changeType.setText("了解线下支付流程");
                    tv_paysureCal_commit.setText("确定");
                    ll_paysure_cal.setVisibility(View.GONE);

                }
            }
            break;
            case R.id.rbtn_paysure_cal2:{
                // Online mode restores the pay texts and shows the method row again. pay_type
                // keeps whatever was last confirmed.
                if (isChecked) {
                    upOrDown = 0;//上提保
                    tv_paysureCal_changeType.setText("更换支付方式");
                    tv_paysureCal_commit.setText("立即支付");
                    ll_paysure_cal.setVisibility(View.VISIBLE);
                }
            }
            default:
                break;
        }
    }

}
