package com.example.administrator.jtxcapp.Activity;


public class Activity_addCar extends BaseActivity {
}
