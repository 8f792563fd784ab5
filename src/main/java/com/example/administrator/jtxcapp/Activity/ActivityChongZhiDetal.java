package com.example.administrator.jtxcapp.Activity;


public class ActivityChongZhiDetal extends BaseActivity {
}
