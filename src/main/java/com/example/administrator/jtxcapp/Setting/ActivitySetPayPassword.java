package com.example.administrator.jtxcapp.Setting;

import com.example.administrator.jtxcapp.Activity.BaseActivity;

public class ActivitySetPayPassword extends BaseActivity {
}
