package com.example.administrator.jtxcapp.Activity;


public class Activity_serviceRuler extends BaseActivity {
}
