package com.example.administrator.jtxcapp.Activity;


public class Activity_oders_Pingjia extends BaseActivity {
}
