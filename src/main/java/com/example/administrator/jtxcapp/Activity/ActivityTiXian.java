/*
 * Lets the user withdraw part of a balance passed in by intent to an account fetched from the
 * server, showing the fee live as the amount is typed. On every return to the foreground,
 * searchZFB fetches and masks the account, and the amount field's watcher clamps the input and
 * shows setShouXuFei's fee. The submit button checks the amount against totalTixian and that a pay
 * password is set, then opens a password popup whose completion calls tixianByHttp. Network calls
 * start on new threads, and view updates are posted back through runOnUiThread. zhifubao and
 * zfName are shared between the lookup and the submit checks.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.PayUI.OnPasswordInputFinish;
import com.example.administrator.jtxcapp.PayUI.PasswordView;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Setting.ActivitySetPayPassword;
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
 * Implements OnClickListener itself, so the single onClick switch serves all six clickable views
 * registered in initView.
 */
public class ActivityTiXian extends BaseActivity implements View.OnClickListener {

    private View                 view_tixian_back;
    private TextView             tv_tixian_zhbianji;
    private LinearLayout         ll_tixian_chosetype;
    private LinearLayout         ll_tixian_chosetype_popupwindow;
    private TextView             tv_tixian_zhanghao;
    private TextView             tv_tixian_zhName;
    private TextView             tv_tixian_chosetype;
    private EditText             et_tixian_money;
    private TextView             tv_tixian_yue;
    private TextView             tv_tixian_total_tixian;
    private TextView             tv_tixian_guize;
    private TextView             tv_tixian_botton;
    private TextView             tv_tixian_type;
    /**
     * Masked account from the last successful lookup; null until one succeeds, and later passed on
     * to the detail screen as the "zhanghao" extra.
     */
    String                       zhifubao;
    /**
     * Raw account name from the lookup; it is only ever displayed with its first character
     * replaced by "*".
     */
    String                       zfName;
    /**
     * Balance string from the "money" intent extra; totalTixian parses it with Double.parseDouble,
     * so it must hold a decimal number.
     */
    String                       money;
    TextView tv_popup_pay_style;
    ImageView iv_shurupop_cancle;
    TextView tv_shurupop_zhifu_money;
    /**
     * A fresh, unattached inflation of this screen's layout, used only as the parent argument of
     * showAtLocation in both popups.
     */
    View view;
    View popupView;
    View view_pop;
    /**
     * Shown verbatim by the rules popup; its fee floor of 1, cap of 25 and 500000 limit are the
     * same numbers setShouXuFei, totalTixian and the amount watcher compute with.
     */
    private static final String GUIZE = "1.用户每天可以免费提现一次，超过一次平台会收取0.5%手续费（最低一元，最高25元）。\n2.单笔提现金额上限50万，提现次数无上限。\n3.提现手续费将从零钱余额中额外扣除。\n4.零钱余额不足以支付手续费，即提现金额加手续费超过零钱余额时，选择“全部提现”，可提取扣除手续费后的最大提现金额。\n5.到账时间:当天9:30-17:30申请提现24小时内到账，超出承诺时间示例平台赔偿提现金额的5%，上限200元（银行·微信·支付宝系统维护与非工作时间除外）。\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian);

        // Read before initView because initView writes this value into the balance label.
        money = getIntent().getStringExtra("money");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-running the lookup here refreshes the shown account every time the screen comes back
        // to the foreground.
        searchZFB();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        searchZFB();
    }

    public void searchZFB() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request parameter is the JSON object {"uid":"<uid>"}, Base64-encoded and
                // sent as the paramJson query value alongside the access token.
                String base = "{\"uid\":" + "\"" + UserBean.getInstance().getUID() + "\"" + "}";
                String param = Base64Utils.getBase64(base);
                OkHttpManager.getInstance(ActivityTiXian.this).getOnlyUIDGetHttp("http://203.0.113.10/jtxc/api.php/User/show_account_ali?paramJson=" + param + "&access_token=" + UserBean.getInstance().getAccess_token(), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a connection failure the user gets a toast and zhifubao and zfName
                        // keep their previous values, null on first load.
                        showToast("无法连接到服务器", ActivityTiXian.this);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String string = response.body().string();
                        final String base64_string = ParseData.base64Parse(string);
                        Log.d("lkw", "onResponse: 查询支付宝账号" + base64_string);
                        if (base64_string != null) {
                            try {
                                JSONObject json = new JSONObject(base64_string);
                                // The code is read as a string here and compared with "200" and
                                // "499"; any other code leaves the views unchanged.
                                String code = json.optString("code");

                                if (code.equals("200")) {
                                    JSONObject json_data = json.optJSONObject("data");
                                    zhifubao = json_data.optString("u_account_ali");
                                    zfName = json_data.optString("u_account_name");
                                    // Keeps the first three and last four characters around
                                    // "****", e.g. "abcdefghij" becomes "abc****ghij"; the min and
                                    // max guards keep substring in range for short values.
                                    String m1 = zhifubao.substring(0, Math.min(3, zhifubao.length()));
                                    String m2 = zhifubao.substring(Math.max(0, zhifubao.length() - 4), zhifubao.length());
                                    zhifubao = m1 + "****" + m2;


                                    // Drops the first character of the name, e.g. "abc" is shown
                                    // as "*bc"; an empty name stays empty and shows just "*".
                                    final String ming = zfName.substring(Math.min(1, zfName.length()), zfName.length());

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            tv_tixian_zhanghao.setText(zhifubao);
                                            tv_tixian_zhName.setText("*" + ming);

                                        }
                                    });

                                } else if (code.equals("499")) {
                                    // Code 499 is handed to Tools.token; no views are updated in
                                    // that case.
                                    Tools.token(ActivityTiXian.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dismissProgressDialog();
                        }


                    }
                });

            }
        }).start();

    }

    public void initView() {

        view_tixian_back = findViewById(R.id.view_tixian_back);
        tv_tixian_zhbianji = (TextView) findViewById(R.id.tv_tixian_zhbianji);
        ll_tixian_chosetype = (LinearLayout) findViewById(R.id.ll_tixian_chosetype);
        ll_tixian_chosetype_popupwindow = (LinearLayout) findViewById(R.id.ll_tixian_chosetype_popupwindow);
        tv_tixian_zhanghao = (TextView) findViewById(R.id.tv_tixian_zhanghao);
        tv_tixian_zhName = (TextView) findViewById(R.id.tv_tixian_zhName);
        tv_tixian_chosetype = (TextView) findViewById(R.id.tv_tixian_chosetype);
        et_tixian_money = (EditText) findViewById(R.id.et_tixian_money);
        tv_tixian_yue = (TextView) findViewById(R.id.tv_tixian_yue);
        // Initial label with the raw balance; the watcher below swaps it for the fee whenever an
        // amount is entered.
        tv_tixian_yue.setText("当前账户余额：" + money + "元，");
        tv_tixian_total_tixian = (TextView) findViewById(R.id.tv_tixian_total_tixian);
        tv_tixian_botton = (TextView) findViewById(R.id.tv_tixian_botton);
        tv_tixian_guize = (TextView) findViewById(R.id.tv_tixian_guize);
        view_tixian_back.setOnClickListener(this);
        tv_tixian_zhbianji.setOnClickListener(this);
        ll_tixian_chosetype.setOnClickListener(this);
        tv_tixian_total_tixian.setOnClickListener(this);
        tv_tixian_botton.setOnClickListener(this);
        tv_tixian_guize.setOnClickListener(this);
        // Each setText inside afterTextChanged re-enters this watcher, so every branch that
        // rewrites the field relies on the nested call to run first.
        et_tixian_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field restores the balance label and the "withdraw all" link, which
                // stays hidden while an amount is shown.
                if (et_tixian_money.getText().toString().equals("")) {
                    tv_tixian_yue.setText("当前账户余额：" + money + "，");
                    tv_tixian_total_tixian.setVisibility(View.VISIBLE);
                    return;
                }
                // A lone "0" is cleared; the nested call then takes the empty branch above, so an
                // amount can never start with a bare zero.
                if (et_tixian_money.getText().toString().equals("0")) {
                    et_tixian_money.setText("");
                    tv_tixian_yue.setText("当前账户余额：" + money + "，");
                    tv_tixian_total_tixian.setVisibility(View.VISIBLE);
                    return;
                }
                // A leading "." becomes "0." with the cursor at the end; "0." parses as 0, so when
                // a fee applies setShouXuFei shows the 1 minimum.
                if (et_tixian_money.getText().toString().equals(".")) {
                    et_tixian_money.setText("0.");
                    et_tixian_money.setSelection(et_tixian_money.getText().length());
                    tv_tixian_yue.setText("当前手续费：" + setShouXuFei(et_tixian_money.getText().toString()) + "元");
                    tv_tixian_total_tixian.setVisibility(View.GONE);
                    return;
                }
                // Amounts over the single-withdrawal limit are clamped, e.g. 600000 becomes
                // "500000", whose fee of 2500 is then capped at "25".
                if (Double.parseDouble(et_tixian_money.getText().toString()) > 500000) {
                    et_tixian_money.setText("500000");
                    et_tixian_money.setSelection(et_tixian_money.getText().length());

                }
                // Worked case with a fee due: typing 301 gives 1.505, which setShouXuFei rounds up
                // to "1.51".
                tv_tixian_yue.setText("当前手续费：" + setShouXuFei(et_tixian_money.getText().toString()) + "元");
                tv_tixian_total_tixian.setVisibility(View.GONE);


            }
        });


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_tixian_back:
                finish();
                break;
            case R.id.tv_tixian_zhbianji:
                startActivity(new Intent(this, ActivityBianJiZhangHao.class));
                break;
            case R.id.tv_tixian_total_tixian:
                // Fills in the largest amount whose fee still fits in the balance, which in turn
                // triggers the watcher and shows its fee.
                et_tixian_money.setText(totalTixian(money));
                break;
            case R.id.tv_tixian_botton:
                // Both values stay null until searchZFB succeeds, so submitting before the lookup
                // returns leads to the add-account dialog.
                if (zhifubao == null || zhifubao.equals("") || zfName == null || zfName.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("您还未添加支付宝账号");
                    builder.setPositiveButton("去添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ActivityTiXian.this, ActivityBianJiZhangHao.class));
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create();
                    builder.show();
                    return;
                }
                String editMoney = et_tixian_money.getText().toString();
                // an empty amount counts as zero and falls under the minimum check
                double et_money = editMoney.equals("") ? 0 : Double.parseDouble(editMoney);
                // The upper bound is totalTixian rather than the raw balance, so amount plus fee
                // must fit, e.g. a balance of 100 with a fee due allows at most 99.00.
                double moneyYuE = Double.parseDouble(totalTixian(money));
                if (et_money < 1) {
                    showToast("最小金额1元", ActivityTiXian.this);
                } else {
                    if (et_money > moneyYuE) {
                        showToast("余额不足", ActivityTiXian.this);
                        // An over-large amount is replaced by the maximum withdrawable amount
                        // rather than simply rejected.
                        et_tixian_money.setText(totalTixian(money));
                    } else {
                        // A pay_password value of "0" leads to a dialog offering
                        // ActivitySetPayPassword instead of the password popup.
                        if(UserBean.getInstance().getPay_password().equals("0")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("温馨提示");
                            builder.setMessage("您还未设置支付密码");
                            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(ActivityTiXian.this, ActivitySetPayPassword.class));
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.create();
                            builder.show();

                        }else {
                            showShuRuPopupZhiFu1();//密码弹窗
                        }
                    }

                }

                break;


            case R.id.tv_tixian_guize:
                showHelpDialog("提现规则",GUIZE);
                break;
        }

    }


    //总提现金额
    public String totalTixian(String money) {
        // Returns, as a string, the largest amount that can be withdrawn from the given balance
        // once the fee is added on top; setShouXuFei computes the same fee in the other direction.
        String totalTixian1;
        // When withdraw_num is "0" no fee applies, so the whole balance string is returned
        // unchanged.
        if (UserBean.getInstance().getWithdraw_num().equals("0")) {
            totalTixian1 = money;
        } else {
            double money_tixian_et = Double.parseDouble(money);
            Log.d("lkw", "onClick: 余额" + money_tixian_et);
            double return_money;
            // With 1 or less the 1 minimum fee would consume everything, so nothing is
            // withdrawable.
            if (money_tixian_et <= 1) {//最小金额
                totalTixian1 = "0";
            } else if (money_tixian_et >= 25 * 201) {
                double money_SX;
                return_money = money_tixian_et - 25;
                // Multiplying by 100 and rounding to an int trims floating-point noise to whole
                // cents before formatting.
                int i = (int) Math.round(return_money * 100);
                String j = String.valueOf(i);
                money_SX = Double.parseDouble(j) / 100;
                totalTixian1 = String.format("%.2f", money_SX);
            } else if (money_tixian_et <= 201 && money_tixian_et > 1) {
                double money_SX;
                return_money = money_tixian_et - 1;
                int i = (int) Math.round(return_money * 100);
                String j = String.valueOf(i);
                money_SX = Double.parseDouble(j) / 100;
                totalTixian1 = String.format("%.2f", money_SX);
            } else {
                // Between 201 and 5025 the fee is exactly 0.5%, so the amount solves amount *
                // 1.005 = balance, e.g. 500 / 1.005 = 497.5124.
                double tixian_rmb = money_tixian_et / 1.005;
                double money_SX;
                // The int cast truncates instead of rounding, so 497.5124 becomes "497.51" and the
                // result never rounds up above balance / 1.005.
                int i = (int) (tixian_rmb * 100);
                String j = String.valueOf(i);
                money_SX = Double.parseDouble(j) / 100;
                totalTixian1 = String.format("%.2f", money_SX);
            }

        }
        return totalTixian1;
    }

    //手续费
    private String setShouXuFei(String money_tx) {

        // Computes the fee for a typed amount string: 0.5% rounded up to the cent, at least 1 and
        // at most 25, or "0" when withdraw_num is "0".
        double money_shouxu;
        String money_SX;
        if (UserBean.getInstance().getWithdraw_num().equals("0")) {
            money_SX = "0";
        } else {
            // The input must parse as a double; the watcher turns "." into "0." before calling
            // this.
            money_shouxu = Double.parseDouble(money_tx) * 0.005;

            // Any fee up to 1 is raised to the 1 minimum, e.g. an amount of 100 gives 0.5, shown
            // as "1".
            if (money_shouxu <= 1) {
                money_SX = "1";//最低金额
            } else if (money_shouxu > 1 && money_shouxu < 25) {
                // A non-zero remainder of the fee in cents means a fraction of a cent, which is
                // rounded up by adding 0.01 to the truncated value.
                double i1 = (money_shouxu * 100) % 1;
                if (i1 > 0) {
                    int i = (int) (money_shouxu * 100);
                    String j = String.valueOf(i);
                    double f = Double.parseDouble(j) / 100 + 0.01;
                    money_SX = String.format("%.2f", f);
                } else {
                    int i = (int) (money_shouxu * 100);
                    String j = String.valueOf(i);
                    double f = Double.parseDouble(j) / 100;
                    money_SX = String.format("%.2f", f);
                }

            } else if (money_shouxu >= 25) {
                // Amounts of 5000 and above reach the 25 cap, e.g. 10000 gives 50, shown as "25".
                money_SX = "25";//最大金额
            } else {
                money_SX = "0";
            }
        }
        return money_SX;
    }

    public void showShuRuPopupZhiFu1() {

        // A new popup is inflated on every submit, so no state carries over from an earlier
        // password attempt.
        view_pop = LayoutInflater.from(this).inflate(R.layout.popuppay, null);
        view = LayoutInflater.from(this).inflate(R.layout.activity_ti_xian, null);


        final PopupWindow popupWindow = new PopupWindow(view_pop,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Dims the whole activity window; the dismiss listener below restores full opacity however
        // the popup closes.
        backgroundAlpha(0.5f);

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.showAsDropDown(view_pop);

        final PasswordView pwdView = (PasswordView) view_pop.findViewById(R.id.pwd_view);
        tv_popup_pay_style = (TextView) pwdView.findViewById(R.id.tv_popup_pay_style_pwd);
        iv_shurupop_cancle = (ImageView) pwdView.findViewById(R.id.iv_shurupop_cancle);
        tv_shurupop_zhifu_money = (TextView) pwdView.findViewById(R.id.tv_shurupop_zhifu_money_pwd);
        // The popup shows the amount exactly as typed, which is also the value later sent by
        // tixianByHttp.
        tv_shurupop_zhifu_money.setText(et_tixian_money.getText().toString());
        // Once the password is fully entered, the request is sent with the current field text and
        // the popup is closed straight away, without waiting for the server.
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {

            @Override
            public void inputFinish() {

                tixianByHttp(et_tixian_money.getText().toString(), pwdView.getStrPassword());
                popupWindow.dismiss();
            }
        });
        pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Dismissal by the cancel icon, by an outside touch or after input all pass through here,
        // so the dimming is always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                backgroundAlpha(1f);
            }
        });


    }


    /**
     * Sets the alpha of this activity's own window, so 0.5f dims the screen behind a popup and 1f
     * restores it.
     */
    private void backgroundAlpha(float v) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = v; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    public void tixianByHttp(final String moneyFee, final String pay_password) {
        Log.d("lkw", "tixianByHttp");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // OkHttpManager.tiXian receives the uid, the amount string and the entered pay
                // password; the reply is decoded with ParseData.base64Parse like the account
                // lookup.
                OkHttpManager.getInstance(ActivityTiXian.this).tiXian(UserBean.getInstance().getUID(), moneyFee, pay_password, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("无法连接到服务器", ActivityTiXian.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        final String string = response.body().string();
                        final String base64_string = ParseData.base64Parse(string);
                        Log.d("lkw", "onResponse: 提现" + base64_string);

                        // A null or empty decoded reply returns silently, leaving the user on this
                        // screen with no message.
                        if (base64_string == null || base64_string.equals("")) {
                            return;
                        } else {
                            try {
                                JSONObject json = new JSONObject(base64_string);
                                int code = json.optInt("code");
                                final String message = json.optString("message");
                                // Unlike the lookup, the code is read here as an int through
                                // optInt.
                                if (code == 200) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(ActivityTiXian.this, ActivityTiXianDetal.class);
                                            intent.putExtra("money", moneyFee);
                                            // The detail screen gets the masked account, not the
                                            // raw one, plus the amount as typed.
                                            intent.putExtra("zhanghao", zhifubao);
                                            startActivity(intent);
                                            // Finishing after starting the detail screen removes
                                            // this form from the back stack once a withdrawal
                                            // succeeds.
                                            finish();
                                        }
                                    });
                                } else if (code == 499) {
                                    Tools.token(ActivityTiXian.this);
                                } else {
                                    // Any other code shows the server's message field as a toast
                                    // on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ActivityTiXian.this, message, Toast.LENGTH_SHORT).show();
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

    private void showHelpDialog(String title, String message) {
        // Builds a bottom popup whose title and content come from the arguments; it is used here
        // for the rules text.
        popupView = LayoutInflater.from(this).inflate(R.layout.cal_popupwinow, null);
        view = LayoutInflater.from(this).inflate(R.layout.activity_ti_xian, null);

        final PopupWindow popupWindow = new PopupWindow(popupView
                , ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);
        TextView txtTitle = (TextView) popupView.findViewById(R.id.cal_popup_title);
        TextView txtContent = (TextView) popupView.findViewById(R.id.cal_popup_content);
        txtTitle.setText(title);
        txtContent.setText(message);
        popupWindow.setTouchable(true);

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);

        // Returning true consumes every touch on the popup view, and only a release above
        // ll_pop_help's top edge closes it.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // dismiss on a tap above the content area
                int height = popupView.findViewById(R.id.ll_pop_help).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // Restores the window opacity lowered by backgroundAlpha(0.5f) when the help popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }
}
