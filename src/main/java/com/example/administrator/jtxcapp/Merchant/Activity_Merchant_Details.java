/*
 * Shows one merchant passed in as the "business" Serializable extra: picture, name, star rating,
 * address with distance, phone, waiting cars and price. The order button starts
 * ActivityCreateOders with the merchant's id, name, phone, address and image path as String
 * extras. That screen depends on these exact key names.
 */
package com.example.administrator.jtxcapp.Merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Activity.ActivityCreateOders;
import com.example.administrator.jtxcapp.Activity.BaseActivity;
import com.example.administrator.jtxcapp.Beans.Business;
import com.example.administrator.jtxcapp.R;
import com.squareup.picasso.Picasso;

/**
 * 商家详情（business），下单进入创建订单
 */
public class Activity_Merchant_Details extends BaseActivity {

    private Business business;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_merchant_details);
        business = (Business) getIntent().getSerializableExtra("business");
        findViewById(R.id.view_merchant_details_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv = (ImageView) findViewById(R.id.iv_merchant_details);
        // A null or empty URL shows the error image at once instead of calling Picasso.
        if (business.getIma1() != null && !business.getIma1().equals("")) {
            Picasso.with(this).load(business.getIma1()).placeholder(R.mipmap.tpjzz).error(R.mipmap.tpjzsb).into(iv);
        } else {
            iv.setImageResource(R.mipmap.tpjzsb);
        }
        ((TextView) findViewById(R.id.tv_merchant_details_name)).setText(business.getMname());
        RatingBar grade = (RatingBar) findViewById(R.id.rb_merchant_details);
        // With no grade, the bar keeps its default from the layout; otherwise a grade of "3"
        // becomes three stars.
        if (business.getGrade() != null && !business.getGrade().equals("")) {
            grade.setRating(Float.parseFloat(business.getGrade()));
        }
        ((TextView) findViewById(R.id.tv_merchant_details_address)).setText("地址：" + business.getArea() + business
                .getM_address() + "（" + business.getJuli() + "km）");
        ((TextView) findViewById(R.id.tv_merchant_details_phone)).setText("电话：" + business.getMtel());
        ((TextView) findViewById(R.id.tv_merchant_details_wait)).setText("当前等待车辆：" + business.getWait_num() + " 辆");
        ((TextView) findViewById(R.id.tv_merchant_details_money)).setText(business.getMoney_one() + " 元");
        findViewById(R.id.tv_merchant_details_xiadan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Merchant_Details.this, ActivityCreateOders.class);
                intent.putExtra("mid", business.getMid());
                intent.putExtra("mname", business.getMname());
                intent.putExtra("phone", business.getMtel());
                // The address sent is area plus M_address, the same text as the list rows, without
                // the distance.
                intent.putExtra("address", business.getArea() + business.getM_address());
                //下单界面在图片地址前加 "http://"
                intent.putExtra("m_img_one", business.getIma1().replaceFirst("^http://", ""));
                startActivity(intent);
            }
        });
    }
}
