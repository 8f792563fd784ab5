package com.example.administrator.jtxcapp.Activity;


public class ActivityHowToGetPoints extends BaseActivity {
}
