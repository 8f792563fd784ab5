package com.example.administrator.jtxcapp.Activity;


public class Activity_setting extends BaseActivity {
}
