package com.example.administrator.jtxcapp.Beans;

import java.io.Serializable;

public class Bulletin implements Serializable {

}
