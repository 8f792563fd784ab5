package com.example.administrator.jtxcapp.Activity;


public class Activity_register extends BaseActivity {
}
