package com.example.administrator.jtxcapp.Activity;


public class Activity_feedBack extends BaseActivity {
}
