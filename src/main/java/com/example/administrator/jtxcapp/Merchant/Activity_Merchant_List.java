/*
 * Shows a list of businesses passed in through the launching Intent, titles it from the province
 * and city extras, and opens the details screen for a tapped row. The same list object feeds the
 * adapter and the click handler, so a row position maps straight to a list index.
 */
package com.example.administrator.jtxcapp.Merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Activity.BaseActivity;
import com.example.administrator.jtxcapp.Adapter.SearchAdaper;
import com.example.administrator.jtxcapp.Beans.Business;
import com.example.administrator.jtxcapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表：首页带来的附近商家（list），标题为所在的省市（province、city），点击进入商家详情
 */
public class Activity_Merchant_List extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lv_merchant_list;
    /**
     * Starts empty so the adapter still gets a non-null list when the Intent carries no list
     * extra.
     */
    private List<Business> list = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_merchant_list);
        Intent intent = getIntent();
        if (intent.getSerializableExtra("list") != null) {
            list = (List<Business>) intent.getSerializableExtra("list");
        }
        String province = intent.getStringExtra("province");
        String city = intent.getStringExtra("city");
        findViewById(R.id.view_merchant_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_merchant_list_title);
        if (city != null) {
            // Province is dropped when it is missing or equal to city. For example, 广东省 + 深圳市
            // gives 广东省深圳市商家, while 北京市 + 北京市 gives 北京市商家. With no city, the layout's own title
            // stays.
            title.setText((province == null || province.equals(city) ? "" : province) + city + "商家");
        }
        lv_merchant_list = (ListView) findViewById(R.id.lv_merchant_list);
        lv_merchant_list.setAdapter(new SearchAdaper(this, list));
        lv_merchant_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, Activity_Merchant_Details.class);
        // position indexes the same list the adapter shows, so it picks the tapped business.
        intent.putExtra("business", list.get(position));
        startActivity(intent);
    }
}
