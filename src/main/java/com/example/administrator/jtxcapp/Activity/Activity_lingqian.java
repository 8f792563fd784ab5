package com.example.administrator.jtxcapp.Activity;


public class Activity_lingqian extends BaseActivity {
}
