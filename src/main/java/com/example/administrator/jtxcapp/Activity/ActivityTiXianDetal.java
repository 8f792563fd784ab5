/*
 * Shows a withdrawal summary built from two intent extras: the amount, a fee computed locally by
 * shouXuFei from that same amount, and the account prefixed with "支付宝 ". The back view only
 * finishes the screen.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;

/**
 * 提现详情：提现金额、手续费、到账的支付宝账号（提现页传入）
 */
public class ActivityTiXianDetal extends BaseActivity {
    private TextView tv_tixiandetal_money;
    private TextView tv_tixiandetal_shouxufei;
    private TextView tv_tixiandetal_zhanghao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian_detal);
        String money = getIntent().getStringExtra("money");
        // A missing extra becomes null, and string concatenation then shows it as "支付宝 null".
        String zhanghao = getIntent().getStringExtra("zhanghao");
        tv_tixiandetal_money = (TextView) findViewById(R.id.tv_tixiandetal_money);
        tv_tixiandetal_shouxufei = (TextView) findViewById(R.id.tv_tixiandetal_shouxufei);
        tv_tixiandetal_zhanghao = (TextView) findViewById(R.id.tv_tixiandetal_zhanghao);
        tv_tixiandetal_money.setText(money + "元");
        // The fee comes from the same money string shown above, so that string must parse as a
        // double unless withdraw_num is "0".
        tv_tixiandetal_shouxufei.setText(shouXuFei(money) + "元");
        tv_tixiandetal_zhanghao.setText("支付宝 " + zhanghao);
        findViewById(R.id.view_tixiandetal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //手续费：当天第一次免费，之后0.5%（最低1元，最高25元），同提现页的规则
    private String shouXuFei(String money) {
        // The decision rests on the stored withdrawal count alone and happens before money is
        // parsed.
        if (UserBean.getInstance().getWithdraw_num().equals("0")) {
            return "0";
        }
        // money*0.5 is rounded up to a whole unit and then divided by 100, so the fee rounds up to
        // the cent. For 333.33: 166.665 becomes 167, giving 1.67 and "1.67". For 100: 0.50 is
        // clamped to "1". For 6000: 30 is clamped to "25".
        double fee = Math.ceil(Double.parseDouble(money) * 0.5) / 100;
        if (fee <= 1) {
            return "1";
        } else if (fee >= 25) {
            return "25";
        }
        return String.format("%.2f", fee);
    }
}
