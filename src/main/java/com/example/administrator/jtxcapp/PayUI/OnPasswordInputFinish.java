/*
 * Callback that PasswordView invokes once, when the sixth digit has been entered.
 */
package com.example.administrator.jtxcapp.PayUI;

/**
 * 支付密码输入满六位时回调
 */
public interface OnPasswordInputFinish {
    void inputFinish();
}
