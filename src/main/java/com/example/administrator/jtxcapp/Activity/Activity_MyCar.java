package com.example.administrator.jtxcapp.Activity;


public class Activity_MyCar extends BaseActivity {
}
