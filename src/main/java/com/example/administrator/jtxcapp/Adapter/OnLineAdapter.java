/*
 * Shows a chat-style list in which each row is a HashMap with "type", "date" and "content" keys.
 * One inflated layout holds both a "kefu" bubble and a "yonghu" bubble. getView makes one of them
 * visible according to the row's type and fills its text, while the date is set on every row. The
 * ViewHolder kept in each row's tag lets recycled rows skip the view lookups.
 */
package com.example.administrator.jtxcapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.jtxcapp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class OnLineAdapter extends BaseAdapter {
    /**
     * Each map is read for a "type" value, and getView calls equals on it directly.
     */
    List<HashMap<String,String>> list;
    Context context;

    public OnLineAdapter(List<HashMap<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /** 加载listview的条目内容，客服与用户的消息分开显示
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_item_online, null);
            viewHolder.ll_item_online_kf = (LinearLayout) view.findViewById(R.id.ll_item_online_kf);
            viewHolder.iv_item_online_kf_touxiang = (ImageView)view. findViewById(R.id.iv_item_online_kf_touxiang);
            viewHolder.tv_item_online_kf_content = (TextView)view. findViewById(R.id.tv_item_online_kf_content);
            viewHolder.ll_item_online_yh = (RelativeLayout) view.findViewById(R.id.ll_item_online_yh);
            viewHolder.iv_item_online_yh_touxiang = (ImageView) view.findViewById(R.id.iv_item_online_yh_touxiang);
            viewHolder.tv_item_online_yh_content = (TextView) view.findViewById(R.id.tv_item_online_yh_content);
            viewHolder.tv_item_online_date = (TextView) view.findViewById(R.id.tv_item_online_date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Read once per bind, this value decides which bubble is shown.
        String type = list.get(i).get("type");

        viewHolder.tv_item_online_date.setText(list.get(i).get("date"));
        if (type.equals("kefu")) {
            // Both visibilities are set in each branch because a recycled row may still show the
            // bubble from its previous type.
            viewHolder.ll_item_online_kf.setVisibility(View.VISIBLE);
            viewHolder.ll_item_online_yh.setVisibility(View.GONE);
            viewHolder.tv_item_online_kf_content.setText(list.get(i).get("content"));
        } else if (type.equals("yonghu")) {
            viewHolder.ll_item_online_yh.setVisibility(View.VISIBLE);
            viewHolder.ll_item_online_kf.setVisibility(View.GONE);
            viewHolder.tv_item_online_yh_content.setText(list.get(i).get("content"));
            // On every bind, the user avatar is loaded from the fixed file image.png in the app's
            // external cache directory; if that load fails, R.mipmap.kf_img is shown instead.
            Picasso.with(context).
                    load(new File(context.getExternalCacheDir()+"/"+"image.png")).error(R.mipmap.kf_img).
                    into(viewHolder.iv_item_online_yh_touxiang);
        }else{
            // Any other type hides both bubbles, leaving only the date visible.
            viewHolder.ll_item_online_yh.setVisibility(View.GONE);
            viewHolder.ll_item_online_kf.setVisibility(View.GONE);
        }
        return view;
    }

    /** 缓存条目中的控件
     */
    class ViewHolder {
         /**
          * The kefu bubble is a LinearLayout and the yonghu bubble a RelativeLayout; the casts
          * above must match the layout file.
          */
         LinearLayout ll_item_online_kf;
         ImageView iv_item_online_kf_touxiang;
         TextView tv_item_online_kf_content;
         RelativeLayout ll_item_online_yh;
         ImageView iv_item_online_yh_touxiang;
         TextView tv_item_online_yh_content;
         TextView tv_item_online_date;
    }
}
