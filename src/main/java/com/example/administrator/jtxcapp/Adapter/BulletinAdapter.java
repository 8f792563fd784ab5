/*
 * Shows a list of Bulletin items, one row each with its title and date; the content field is not
 * drawn here. A new row stores a ViewHolder as its view tag, so a recycled row skips the
 * findViewById lookups and only has its two texts replaced.
 */
package com.example.administrator.jtxcapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Beans.Bulletin;
import com.example.administrator.jtxcapp.R;

import java.util.List;

/**
 * 系统公告列表：每条显示标题和日期
 */
public class BulletinAdapter extends BaseAdapter {
    private Context context;
    private List<Bulletin> list;

    public BulletinAdapter(Context context, List<Bulletin> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attach set to false lets the row use the layout params from its
            // XML without adding it to the list, which the ListView does on its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bulletin, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_bulletin_title);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_item_bulletin_date);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder that was set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        Bulletin bulletin = list.get(position);
        // Both texts are set on every call, so a recycled row never shows the previous item's
        // title or date.
        holder.tv_title.setText(bulletin.getTitle());
        holder.tv_date.setText(bulletin.getDate());
        return convertView;
    }

    class ViewHolder {
        TextView tv_title, tv_date;
    }
}
