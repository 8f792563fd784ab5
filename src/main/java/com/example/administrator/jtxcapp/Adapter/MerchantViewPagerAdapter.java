package com.example.administrator.jtxcapp.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

// PENDING (issue 5)
public class MerchantViewPagerAdapter extends PagerAdapter {
    public MerchantViewPagerAdapter(List<View> views) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
