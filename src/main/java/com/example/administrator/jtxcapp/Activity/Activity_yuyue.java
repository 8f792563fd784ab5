package com.example.administrator.jtxcapp.Activity;


public class Activity_yuyue extends BaseActivity {
}
