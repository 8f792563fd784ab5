/*
 * Hosts four tabs chosen by a RadioGroup. Each tab's fragment is created the first time its tab is
 * picked, and afterwards it is hidden and shown. current tracks which index is visible, and
 * fragments keeps the created instances so that they survive tab switches.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.example.administrator.jtxcapp.Fragment.Fragment_homepage;
import com.example.administrator.jtxcapp.Fragment.Fragment_mine;
import com.example.administrator.jtxcapp.Fragment.Fragment_oders;
import com.example.administrator.jtxcapp.Fragment.Fragment_wallet;
import com.example.administrator.jtxcapp.R;

/**
 * 主界面：首页、订单、钱包、我的 四个标签，切换时显示/隐藏对应的Fragment
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private Fragment[] fragments = new Fragment[4];
    /**
     * -1 until the first showTab; after that it is always the index of the visible fragment.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        RadioGroup rg_main = (RadioGroup) findViewById(R.id.rg_main);
        rg_main.setOnCheckedChangeListener(this);
        // check fires onCheckedChanged because the listener is already set, so the home tab is
        // shown at start.
        rg_main.check(R.id.rb_main_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The position of each id here is the fragment index used by fragments and by created.
        int[] tabs = {R.id.rb_main_home, R.id.rb_main_oders, R.id.rb_main_wallet, R.id.rb_main_mine};
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == checkedId) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Picking the tab that is already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            Fragment[] created = {new Fragment_homepage(), new Fragment_oders(), new Fragment_wallet(), new Fragment_mine()};
            // Only created[index] is kept and added; the other new instances are dropped.
            fragments[index] = created[index];
            transaction.add(R.id.fl_main, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commitNow applies the change at once, so current and getShownFragment agree as soon as
        // this returns.
        transaction.commitNow();
        current = index;
    }

    public Fragment getShownFragment() {
        return fragments[current];
    }
}
