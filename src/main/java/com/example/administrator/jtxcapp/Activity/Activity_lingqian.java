/*
 * Shows the balance received as the "change" extra and leads to two screens. The withdrawal screen
 * gets that same value under the key "money", and the detail screen opens with type "零钱明细". The
 * balance is read once in onCreate and is not fetched again on resume.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.jtxcapp.R;

/**
 * 零钱：显示零钱余额，提现，零钱明细
 */
public class Activity_lingqian extends BaseActivity implements View.OnClickListener {
    private View view_lingqian_back;
    private TextView tv_lingqian_money;
    private TextView tv_lingqian_tixian;
    private View ll_lingqian_mingxi;
    //零钱余额（钱包页传入）
    private String change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingqian);
        // Kept as the raw string, with no parsing, so whatever text arrives is shown and passed on
        // unchanged.
        change = getIntent().getStringExtra("change");
        view_lingqian_back = findViewById(R.id.view_lingqian_back);
        tv_lingqian_money = (TextView) findViewById(R.id.tv_lingqian_money);
        tv_lingqian_tixian = (TextView) findViewById(R.id.tv_lingqian_tixian);
        ll_lingqian_mingxi = findViewById(R.id.ll_lingqian_mingxi);
        // A missing extra shows as "null元" because of string concatenation.
        tv_lingqian_money.setText(change + "元");
        view_lingqian_back.setOnClickListener(this);
        tv_lingqian_tixian.setOnClickListener(this);
        ll_lingqian_mingxi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_lingqian_back:
                finish();
                break;
            case R.id.tv_lingqian_tixian:
                //提现
                Intent intent = new Intent(this, ActivityTiXian.class);
                // The key changes from "change" to "money", and the value is passed unchanged,
                // null included.
                intent.putExtra("money", change);
                startActivity(intent);
                break;
            case R.id.ll_lingqian_mingxi:
                //零钱明细
                Intent intent2 = new Intent(this, ActivityWalletDetal.class);
                // The detail screen receives this exact text as its "type" extra.
                intent2.putExtra("type", "零钱明细");
                startActivity(intent2);
                break;
        }
    }
}
