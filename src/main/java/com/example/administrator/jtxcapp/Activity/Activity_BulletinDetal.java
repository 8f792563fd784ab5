package com.example.administrator.jtxcapp.Activity;


public class Activity_BulletinDetal extends BaseActivity {
}
