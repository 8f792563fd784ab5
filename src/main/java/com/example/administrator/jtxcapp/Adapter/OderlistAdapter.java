/*
 * Binds a list of Odres orders to the rows of an order list. Each recycled row inflates
 * item_oder_list once and caches its seven TextViews in an OderListHolder. A row is filled from
 * one of two field sets: rows with a non-empty sub_id use the sub_* fields and the con_id status,
 * and other rows with a non-empty shop_id use the ins_* fields and the ord_type status. Taps on a
 * row's status view reach this adapter, which passes the tapped TextView to the CallBack given at
 * construction; the caller reads that row's Odres from the view's tag.
 */
package com.example.administrator.jtxcapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Beans.Odres;
import com.example.administrator.jtxcapp.R;

import java.util.List;

public class OderlistAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Receives the status TextView of each tapped row through onClick.
     */
    private CallBack callback;
    /**
     * Held by reference, so changes the caller makes to this list show after the adapter is
     * notified of the change.
     */
    private List<Odres> list;
    private Context context;

    public OderlistAdapter(Context context, List<Odres> list,CallBack callback) {
        this.context = context;
        this.list = list;
        this.callback=callback;

    }
    @Override
    public void onClick(View v) {
            // Only the status views register this adapter as their listener, so the cast holds,
            // and the view's tag carries the Odres of its row.
            callback.Click((TextView) v);
    }

    @Override
    public int getCount() {
        return list.size()!=0?list.size():0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the Odres, so callers that need the order read
        // it from the status view's tag.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        OderListHolder holder;
        // A new row inflates the layout and looks up its views once; a recycled row reuses the
        // holder stored in its tag, so no view lookups repeat per bind.
        if (convertView==null){
            holder=new OderListHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_oder_list,null);
            holder.tv_oders_item_project=convertView.findViewById(R.id.tv_oders_item_project);
            holder.tv_oders_item_mname=convertView.findViewById(R.id.tv_oders_item_mname);
            holder.tv_oders_item_daipingjia=convertView.findViewById(R.id.tv_oders_item_daipingjia);
            holder.tv_oders_item_date=convertView.findViewById(R.id.tv_oders_item_date);
            holder.tv_oders_item_zhifutype=convertView.findViewById(R.id.tv_oders_item_zhifutype);
            holder.tv_oders_item_carNum=convertView.findViewById(R.id.tv_oders_item_carNum);
            holder.tv_oders_item_bill=convertView.findViewById(R.id.tv_oders_item_bill);
            convertView.setTag(holder);
        }else{
            holder= (OderListHolder) convertView.getTag();
        }

        // Rows with a sub_id show sub_class followed by sub_order in parentheses, so sub_class "A"
        // with sub_order "12" shows "A(12)".
        if (list.get(i).getSub_id()!=null && !list.get(i).getSub_id().equals("")){
            holder.tv_oders_item_project.setText(list.get(i).getSub_class()+"("+list.get(i).getSub_order()+")");
            holder.tv_oders_item_mname.setText(list.get(i).getMname());
            holder.tv_oders_item_date.setText(list.get(i).getClose_date());
            holder.tv_oders_item_zhifutype.setText(list.get(i).getPay_class());
            holder.tv_oders_item_carNum.setText(list.get(i).getCar_num());
            String discuss = list.get(i).getCon_id();
            // The amount is shown as a charge: a sub_money of "50" displays as "-50元".
            holder.tv_oders_item_bill.setText("-"+list.get(i).getSub_money()+"元");
            // Only these two values show a status; any other value leaves the status empty, as in a new row.
            if (discuss.equals("待评价")){
                holder.tv_oders_item_daipingjia.setText(discuss);
                // The right-hand drawable is set in every branch because the view may be recycled
                // from a row that showed a different icon.
                holder.tv_oders_item_daipingjia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.daipj, 0);
            }else if (discuss.equals("已评价")){
                holder.tv_oders_item_daipingjia.setText(discuss);
                holder.tv_oders_item_daipingjia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.yipj, 0);
            }else{
                holder.tv_oders_item_daipingjia.setText("");
                holder.tv_oders_item_daipingjia.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }else{
            // Rows without a sub_id but with a shop_id put the phone number in the mname slot and
            // plate_number in the car slot.
            if (list.get(i).getShop_id()!=null && !list.get(i).getShop_id().equals("")){
                holder.tv_oders_item_project.setText(list.get(i).getIns_class()+"("+list.get(i).getIns_ord_num()+")");
                holder.tv_oders_item_mname.setText(list.get(i).getU_tel_num());
                holder.tv_oders_item_date.setText(list.get(i).getClose_date());
                // A pay_type of "0" shows an empty payment label; any other value is shown as it
                // is.
                if(list.get(i).getPay_type().equals("0")){
                    holder.tv_oders_item_zhifutype.setText("");
                }else{
                    holder.tv_oders_item_zhifutype.setText(list.get(i).getPay_type());
                }

                holder.tv_oders_item_carNum.setText(list.get(i).getPlate_number());
                holder.tv_oders_item_bill.setText("-"+list.get(i).getPay_ins_money()+"元");
                String ord_type = list.get(i).getOrd_type();
                // In this branch every ord_type other than "待支付" displays "已支付" with the yipj
                // icon, whereas the first branch blanks unknown status values.
                if (ord_type.equals("待支付")){
                    holder.tv_oders_item_daipingjia.setText(ord_type);
                    holder.tv_oders_item_daipingjia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.daipj, 0);
                }else{
                    holder.tv_oders_item_daipingjia.setText("已支付");
                    holder.tv_oders_item_daipingjia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.yipj, 0);
                }
            }
        }
        // The listener and tag are reset on each bind, so a recycled status view reports the Odres
        // now at position i, not the one it was first built for.
        holder.tv_oders_item_daipingjia.setOnClickListener(this);
        holder.tv_oders_item_daipingjia.setTag(list.get(i));
        return convertView;
    }
    static  class OderListHolder{
        TextView tv_oders_item_project;
        TextView tv_oders_item_mname;
        TextView tv_oders_item_daipingjia;
        TextView tv_oders_item_date;
        TextView tv_oders_item_zhifutype;
        TextView tv_oders_item_carNum;
        TextView tv_oders_item_bill;
    }
    /**
     * Implemented by the caller to react to status taps; the argument is the tapped status
     * TextView.
     */
    public interface  CallBack{
         void Click(TextView view);
    }
}
