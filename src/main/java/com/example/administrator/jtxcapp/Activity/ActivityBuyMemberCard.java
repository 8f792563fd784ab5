package com.example.administrator.jtxcapp.Activity;


public class ActivityBuyMemberCard extends BaseActivity {
}
