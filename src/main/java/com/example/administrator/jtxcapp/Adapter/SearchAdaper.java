/*
 * Draws merchant rows from a list of Business: image, name, address, price and distance. No holder
 * is cached, so the views are found again on every call. The image comes from ima1 through
 * Picasso, which shows a loading placeholder and an error image on failure; a missing URL goes
 * straight to the error image.
 */
package com.example.administrator.jtxcapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Beans.Business;
import com.example.administrator.jtxcapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 商家列表（搜索结果、商家列表）：图片、名称、地址、价格、距离
 */
public class SearchAdaper extends BaseAdapter {
    private Context context;
    private List<Business> list;

    public SearchAdaper(Context context, List<Business> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, null);
        }
        // The address is area followed directly by M_address with no separator, the price gets the
        // suffix " 元" and the distance gets "km", so juli "2.5" shows as 2.5km.
        Business business = list.get(position);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_search);
        // Null and empty both count as missing; only a non-empty string is handed to Picasso.
        if (business.getIma1() != null && !business.getIma1().equals("")) {
            Picasso.with(context).load(business.getIma1()).placeholder(R.mipmap.tpjzz).error(R.mipmap.tpjzsb).into(iv);
        } else {
            // Setting the image here as well keeps a recycled row from showing the previous
            // merchant's picture.
            iv.setImageResource(R.mipmap.tpjzsb);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_search_name)).setText(business.getMname());
        ((TextView) convertView.findViewById(R.id.tv_item_search_address)).setText(business.getArea() + business
                .getM_address());
        ((TextView) convertView.findViewById(R.id.tv_item_search_money)).setText(business.getMoney_one() + " 元");
        ((TextView) convertView.findViewById(R.id.tv_item_search_juli)).setText(business.getJuli() + "km");
        return convertView;
    }
}
