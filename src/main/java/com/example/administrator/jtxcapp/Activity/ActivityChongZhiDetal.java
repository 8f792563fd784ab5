/*
 * Shows the result of a payment using the order data held in the WXOrders singleton. The intent
 * extra "type" chooses the payment-method text. The extra "code" chooses which rows to hide,
 * according to the kind of order that was paid. Both the back view and the finish button close
 * every activity saved in SaveActivtyToPay.activityList1, clear that list, and then close this
 * screen.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.WXOrders;
import com.example.administrator.jtxcapp.helper.SaveActivtyToPay;

/**
 * 支付结果：type 为支付方式，code 为 0 订单、2 车险、3 会员卡；所付订单的内容取自 WXOrders
 */
public class ActivityChongZhiDetal extends BaseActivity implements View.OnClickListener {
    private TextView tv_chongzhi_money, tv_chongzhi_paytype, tv_chongzhi_storeName, tv_chongzhi_class,
            tv_chongzhi_carNum, tv_chongzhi_date, tv_chongzhi_rebate, tv_chongzhi_integral,
            tv_chongzhi_cardType, tv_chongzhi_zhanghao, tv_chongzhi_finish;
    private View ll_chongzhi_store, ll_chongzhi_class, ll_chongzhi_carNum, ll_chongzhi_date, ll_chongzhi_rebate,
            ll_chongzhi_integral, ll_chongzhi_cardType, ll_chongzhi_zhanghao;
    /**
     * Both default to 0 when an extra is missing; type 0 leaves the payment-method text as laid
     * out, and code 0 is treated as a merchant order.
     */
    int type, code;
    /**
     * The singleton's current values are read only when setTextToView runs, so it must already
     * hold the paid order before this screen starts.
     */
    WXOrders orders = WXOrders.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chong_zhi_detal);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        code = intent.getIntExtra("code", 0);
        initView();
        setTextToView();
    }

    public void initView() {
        findViewById(R.id.view_chongzhi_back).setOnClickListener(this);
        tv_chongzhi_money = (TextView) findViewById(R.id.tv_chongzhi_money);
        tv_chongzhi_paytype = (TextView) findViewById(R.id.tv_chongzhi_paytype);
        tv_chongzhi_storeName = (TextView) findViewById(R.id.tv_chongzhi_storeName);
        tv_chongzhi_class = (TextView) findViewById(R.id.tv_chongzhi_class);
        tv_chongzhi_carNum = (TextView) findViewById(R.id.tv_chongzhi_carNum);
        tv_chongzhi_date = (TextView) findViewById(R.id.tv_chongzhi_date);
        tv_chongzhi_rebate = (TextView) findViewById(R.id.tv_chongzhi_rebate);
        tv_chongzhi_integral = (TextView) findViewById(R.id.tv_chongzhi_integral);
        tv_chongzhi_cardType = (TextView) findViewById(R.id.tv_chongzhi_cardType);
        tv_chongzhi_zhanghao = (TextView) findViewById(R.id.tv_chongzhi_zhanghao);
        tv_chongzhi_finish = (TextView) findViewById(R.id.tv_chongzhi_finish);
        ll_chongzhi_store = findViewById(R.id.ll_chongzhi_store);
        ll_chongzhi_class = findViewById(R.id.ll_chongzhi_class);
        ll_chongzhi_carNum = findViewById(R.id.ll_chongzhi_carNum);
        ll_chongzhi_date = findViewById(R.id.ll_chongzhi_date);
        ll_chongzhi_rebate = findViewById(R.id.ll_chongzhi_rebate);
        ll_chongzhi_integral = findViewById(R.id.ll_chongzhi_integral);
        ll_chongzhi_cardType = findViewById(R.id.ll_chongzhi_cardType);
        ll_chongzhi_zhanghao = findViewById(R.id.ll_chongzhi_zhanghao);
        tv_chongzhi_finish.setOnClickListener(this);
    }

    public void setTextToView() {
        tv_chongzhi_money.setText(orders.getMoney() + "元");
        // Only type values 1 to 5 set the text, each to its own string resource; any other value
        // leaves the view unchanged.
        if (type == 1) {
            tv_chongzhi_paytype.setText(getString(R.string.lingqian_pay));
        } else if (type == 2) {
            tv_chongzhi_paytype.setText(getString(R.string.weixin_pay));
        } else if (type == 3) {
            tv_chongzhi_paytype.setText(getString(R.string.zhifubao_pay));
        } else if (type == 4) {
            tv_chongzhi_paytype.setText(getString(R.string.jifen_pay));
        } else if (type == 5) {
            tv_chongzhi_paytype.setText(getString(R.string.huiyuanka_pay));
        }
        // Every field is filled whatever the code; the visibility changes below only hide rows, so
        // hidden values are still set.
        tv_chongzhi_storeName.setText(orders.getStoreName());
        tv_chongzhi_class.setText(orders.getChange_class());
        tv_chongzhi_carNum.setText(orders.getCar_num());
        tv_chongzhi_date.setText(orders.getOrder_date());
        tv_chongzhi_rebate.setText(orders.getRebateMoney() + "元");
        tv_chongzhi_integral.setText(orders.getIntegral());
        tv_chongzhi_cardType.setText(orders.getVipCardType());
        tv_chongzhi_zhanghao.setText(orders.getZhangHao());
        // code 0 keeps the store, class, car, date and rebate rows; code 2 keeps class, car, date,
        // rebate and integral; code 3 keeps only card type and account besides the amount and
        // payment type. Any other code, such as 1, hides nothing.
        if (code == 0) {
            //商家订单
            ll_chongzhi_integral.setVisibility(View.GONE);
            ll_chongzhi_cardType.setVisibility(View.GONE);
            ll_chongzhi_zhanghao.setVisibility(View.GONE);
        } else if (code == 2) {
            //车险
            ll_chongzhi_store.setVisibility(View.GONE);
            ll_chongzhi_cardType.setVisibility(View.GONE);
            ll_chongzhi_zhanghao.setVisibility(View.GONE);
        } else if (code == 3) {
            //会员卡
            ll_chongzhi_store.setVisibility(View.GONE);
            ll_chongzhi_class.setVisibility(View.GONE);
            ll_chongzhi_carNum.setVisibility(View.GONE);
            ll_chongzhi_date.setVisibility(View.GONE);
            ll_chongzhi_rebate.setVisibility(View.GONE);
            ll_chongzhi_integral.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_chongzhi_back:
            // Back and finish share one handler, so leaving this screen by either way ends the
            // whole payment chain.
            case R.id.tv_chongzhi_finish:
                //支付流程结束，关闭下单、支付的界面
                for (int i = 0; i < SaveActivtyToPay.activityList1.size(); i++) {
                    SaveActivtyToPay.activityList1.get(i).finish();
                }
                SaveActivtyToPay.activityList1.clear();
                finish();
                break;
        }
    }
}
