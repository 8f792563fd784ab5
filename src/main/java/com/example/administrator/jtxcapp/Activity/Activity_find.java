package com.example.administrator.jtxcapp.Activity;


public class Activity_find extends BaseActivity {
}
