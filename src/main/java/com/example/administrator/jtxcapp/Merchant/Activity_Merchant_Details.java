package com.example.administrator.jtxcapp.Merchant;

import com.example.administrator.jtxcapp.Activity.BaseActivity;

public class Activity_Merchant_Details extends BaseActivity {
}
