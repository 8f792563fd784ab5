/*
 * Lists the user's cars for picking one, showing carMember and brand with a tick icon. The tick
 * comes from each car's own chooseState flag, so the selection lives in the data. The caller sets
 * or clears the flags and refreshes, and the adapter shows as many ticks as there are flags set. A
 * static CarHolder kept in the view tag saves repeated view lookups.
 */
package com.example.administrator.jtxcapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Beans.MyCar;
import com.example.administrator.jtxcapp.R;

import java.util.List;

/**
 * 下单时选车弹框的列表：车牌、品牌，选中的一辆打勾
 */
public class CarChooseAdapter extends BaseAdapter {
    private List<MyCar> list;
    private Context context;

    public CarChooseAdapter(List<MyCar> list, Context context) {
        this.list = list;
        this.context = context;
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
        // On a fresh view the holder is filled and tagged before anything is drawn; on a recycled
        // view it is read back from the tag.
        CarHolder holder;
        if (convertView == null) {
            holder = new CarHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_choose, null);
            holder.tv_item_carchoose_num = (TextView) convertView.findViewById(R.id.tv_item_carchoose_num);
            holder.tv_item_carchoose_brand = (TextView) convertView.findViewById(R.id.tv_item_carchoose_brand);
            holder.iv_item_carchoose = (ImageView) convertView.findViewById(R.id.iv_item_carchoose);
            convertView.setTag(holder);
        } else {
            holder = (CarHolder) convertView.getTag();
        }
        MyCar myCar = list.get(position);
        holder.tv_item_carchoose_num.setText(myCar.getCarMember());
        holder.tv_item_carchoose_brand.setText(myCar.getCarBrand());
        // Both states set an image, so a recycled row does not keep the tick of the car it showed
        // before; cars flagged false, true give rows unticked, ticked.
        if (myCar.isChooseState()) {
            holder.iv_item_carchoose.setImageResource(R.mipmap.chose_pay);
        } else {
            holder.iv_item_carchoose.setImageResource(R.mipmap.nochose_pay);
        }
        return convertView;
    }

    /**
     * Being static, a holder keeps no reference to the adapter that created it.
     */
    static class CarHolder {
        TextView tv_item_carchoose_num;
        TextView tv_item_carchoose_brand;
        ImageView iv_item_carchoose;
    }
}
