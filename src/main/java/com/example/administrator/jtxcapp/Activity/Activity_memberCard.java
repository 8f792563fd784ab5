package com.example.administrator.jtxcapp.Activity;


public class Activity_memberCard extends BaseActivity {
}
