package com.example.administrator.jtxcapp.Activity;


public class Activity_mailAdress extends BaseActivity {
}
