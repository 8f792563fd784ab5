package com.example.administrator.jtxcapp.Activity;


public class ActivityChooseYuYue extends BaseActivity {
    public static int XZ_POSITION = -1;
}
