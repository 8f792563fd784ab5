package com.example.administrator.jtxcapp.Zxing;

import com.example.administrator.jtxcapp.Activity.BaseActivity;

public class CaptureActivity extends BaseActivity {
}
