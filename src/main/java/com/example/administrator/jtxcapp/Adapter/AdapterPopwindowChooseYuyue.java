/*
 * Fills the car-picker popup list from a list of MyCar, one row per car with carMember, brand and
 * type, and a tick icon. The adapter does not store which row is ticked, and neither do the cars.
 * Each getView reads the static ActivityChooseYuYue.XZ_POSITION instead, so after that value
 * changes the list must be redrawn, for example with notifyDataSetChanged, before the tick moves.
 */
package com.example.administrator.jtxcapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Activity.ActivityChooseYuYue;
import com.example.administrator.jtxcapp.Beans.MyCar;
import com.example.administrator.jtxcapp.R;

import java.util.List;

/**
 * 选择车辆弹框的列表：车牌号、品牌车型，选中的一行（ActivityChooseYuYue.XZ_POSITION）打勾
 */
public class AdapterPopwindowChooseYuyue extends BaseAdapter {
    private List<MyCar> list;
    private Context context;

    /**
     * Keeps the caller's list object, so edits to that list appear once the adapter is told to
     * refresh.
     */
    public AdapterPopwindowChooseYuyue(List<MyCar> list, Context context) {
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
        // The row id is the position itself, so ids shift whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; otherwise the old row is
            // refilled below, with its views looked up again each time.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popupwindow_chooseyuyue, null);
        }
        // Brand and type are joined with a single space, and a null value prints as the word null.
        MyCar car = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_chooseyuyue_carnum)).setText(car.getCarMember());
        ((TextView) convertView.findViewById(R.id.tv_item_chooseyuyue_cartype)).setText(car.getCarBrand() + " " + car
                .getCarType());
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_chooseyuyue);
        // Both branches set the icon so a recycled row never keeps a stale tick; with XZ_POSITION
        // 1 and three cars, rows 0 and 2 get nochose_pay and row 1 gets chose_pay.
        if (position == ActivityChooseYuYue.XZ_POSITION) {
            iv.setImageResource(R.mipmap.chose_pay);
        } else {
            iv.setImageResource(R.mipmap.nochose_pay);
        }
        return convertView;
    }
}
