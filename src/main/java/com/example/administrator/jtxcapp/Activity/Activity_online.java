package com.example.administrator.jtxcapp.Activity;


public class Activity_online extends BaseActivity {
}
