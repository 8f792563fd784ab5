package com.example.administrator.jtxcapp.Daohang;

import com.example.administrator.jtxcapp.Activity.BaseActivity;

public class GPSNaviActivity extends BaseActivity {
}
