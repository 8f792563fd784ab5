package com.example.administrator.jtxcapp.Activity;


public class ActivityForget extends BaseActivity {
}
