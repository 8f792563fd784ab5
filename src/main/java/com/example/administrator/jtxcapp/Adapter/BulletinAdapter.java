package com.example.administrator.jtxcapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.administrator.jtxcapp.Beans.Bulletin;

import java.util.List;

// PENDING
public class BulletinAdapter extends BaseAdapter {
    public BulletinAdapter(Context context, List<Bulletin> list) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
