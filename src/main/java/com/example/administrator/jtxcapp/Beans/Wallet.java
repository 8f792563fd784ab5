/*
 * Keeps the wallet's balance, change, integral, integral_change and vipcard as strings in one
 * lazily created singleton shared by every screen in the process. All start null and hold whatever
 * text was last set; nothing here parses or saves them.
 */
package com.example.administrator.jtxcapp.Beans;

public class Wallet {

    private static Wallet instance;

    /**
     * The first call creates the instance and later calls return it; there is no reset.
     */
    public static Wallet getInstance() {
        if (instance == null) {
            instance = new Wallet();
        }
        return instance;
    }

    private String balance;
    private String change;
    private String integral;
    private String integral_change;
    private String vipcard;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getIntegral_change() {
        return integral_change;
    }

    public void setIntegral_change(String integral_change) {
        this.integral_change = integral_change;
    }

    public String getVipcard() {
        return vipcard;
    }

    public void setVipcard(String vipcard) {
        this.vipcard = vipcard;
    }
}
