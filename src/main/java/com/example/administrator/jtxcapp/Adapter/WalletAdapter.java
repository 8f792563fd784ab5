/*
 * Lists wallet history entries from WalletDetals, one row per entry with title, close_date as the
 * date and balance_change as the amount. Each value goes into its TextView exactly as the string
 * arrives, with no formatting. A ViewHolder kept in the view tag holds the three TextViews, so
 * recycled rows only get new text.
 */
package com.example.administrator.jtxcapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Beans.WalletDetals;
import com.example.administrator.jtxcapp.R;

import java.util.List;

/**
 * 钱包明细列表：一行一条明细（标题、时间、变动金额）
 */
public class WalletAdapter extends BaseAdapter {
    private Context context;
    private List<WalletDetals> list;

    public WalletAdapter(Context context, List<WalletDetals> list) {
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
            // Inflating against parent without attaching keeps the row's XML layout params, and
            // the list attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wallet_detal, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_wallet_title);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_item_wallet_date);
            holder.tv_change = (TextView) convertView.findViewById(R.id.tv_item_wallet_change);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position comes from the list within 0 to getCount minus 1, which is the list size.
        WalletDetals walletDetals = list.get(position);
        holder.tv_title.setText(walletDetals.getTitle());
        holder.tv_date.setText(walletDetals.getClose_date());
        // No sign or unit is added here, so any plus, minus or currency text must already be part
        // of the string.
        holder.tv_change.setText(walletDetals.getBalance_change());
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_date;
        TextView tv_change;
    }
}
