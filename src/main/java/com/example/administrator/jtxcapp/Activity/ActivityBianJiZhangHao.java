package com.example.administrator.jtxcapp.Activity;


public class ActivityBianJiZhangHao extends BaseActivity {
}
