package com.example.administrator.jtxcapp.TuijianRen;

import com.example.administrator.jtxcapp.Activity.BaseActivity;

public class Activity_tuijianren extends BaseActivity {
}
