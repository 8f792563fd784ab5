package com.example.administrator.jtxcapp.Activity;


public class ActivityTiXianDetal extends BaseActivity {
}
